// Stand-in for ARouter's IProvider: a service reached through a route, created once.
package com.alibaba.android.arouter.facade.template

import android.content.Context

interface IProvider {
    fun init(context: Context?)
}
