// Stand-in for Umeng's analytics SDK (not served): events are written to the log only.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.d("MobclickAgent", "onEvent $eventId")
    }

    @JvmStatic
    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>) {
        Log.d("MobclickAgent", "onEventObject $eventId $map")
    }
}
