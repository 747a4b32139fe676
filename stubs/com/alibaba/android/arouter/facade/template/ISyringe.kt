// Stand-in for ARouter's ISyringe: the injector that fills a screen's fields from its intent.
package com.alibaba.android.arouter.facade.template

interface ISyringe {
    fun inject(target: Any)
}
