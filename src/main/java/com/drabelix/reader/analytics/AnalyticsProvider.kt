/*
 * Each analytics backend implements this, for events with or without parameters.
 */
package com.drabelix.reader.analytics

interface AnalyticsProvider {
    fun trackEvent(eventName: String)
    fun trackEvent(eventName: String, params: HashMap<String, Any>)
}
