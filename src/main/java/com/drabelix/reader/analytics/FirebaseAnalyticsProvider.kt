/*
 * Sends events to Firebase Analytics and converts the generic parameter map into typed Firebase
 * parameters.
 */
package com.drabelix.reader.analytics

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

class FirebaseAnalyticsProvider : AnalyticsProvider {
    companion object {
        const val providerName = "Firebase"
    }
    override fun trackEvent(eventName: String) {
        Firebase.analytics.logEvent(eventName, null)
    }

    override fun trackEvent(eventName: String, params: HashMap<String, Any>) {
        // String, Long, Double and Bundle values keep their type, and anything else is sent as its
        // toString. So an Int 3 becomes the string "3", because a boxed Int is not a Long.
        Firebase.analytics.logEvent(eventName) {
            params.forEach { (key, value) ->
                when (value) {
                    is String -> param(key, value)
                    is Long -> param(key, value)
                    is Double -> param(key, value)
                    is Bundle -> param(key, value)
                    else -> param(key, value.toString())
                }
            }
        }
    }
}
