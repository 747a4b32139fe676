// Stand-in for Firebase Analytics (not served): events are written to the log only.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "logEvent $name $params")
    }
}
