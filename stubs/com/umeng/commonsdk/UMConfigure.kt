// Stand-in for Umeng's common SDK set-up (not served): records nothing, sends nothing.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun preInit(context: Context, appkey: String, channel: String) {
        Log.d("UMConfigure", "preInit $channel")
    }

    @JvmStatic
    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String) {
        Log.d("UMConfigure", "init $channel")
    }
}
