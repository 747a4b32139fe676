// Stand-in for Firebase Analytics' Kotlin extensions (not served): Firebase.analytics and the
// logEvent { param(...) } builder, which fills a Bundle for the logging stand-in.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance by lazy { FirebaseAnalytics() }

val Firebase.analytics: FirebaseAnalytics get() = instance

class ParametersBuilder {
    val bundle = Bundle()
    fun param(key: String, value: String) = bundle.putString(key, value)
    fun param(key: String, value: Long) = bundle.putLong(key, value)
    fun param(key: String, value: Double) = bundle.putDouble(key, value)
    fun param(key: String, value: Bundle) = bundle.putBundle(key, value)
}

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
