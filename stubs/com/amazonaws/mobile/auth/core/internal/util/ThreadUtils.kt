// Stand-in for the AWS Mobile SDK's ThreadUtils (aws-android-sdk is not served): runOnUiThread
// posts the runnable to the main looper.
package com.amazonaws.mobile.auth.core.internal.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }
}
