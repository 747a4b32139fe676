/*
 * Sends analytics events to named backends. A lazily created singleton, guarded by @Synchronized
 * so concurrent first calls still build one instance, registers the Umeng and Firebase providers.
 * trackEvent then forwards each event to every provider whose name is in the requested list.
 */
package com.drabelix.reader.analytics

class AnalyticsManager private constructor() {
    /**
     * Keyed by provider name; adding under an existing name replaces the earlier provider.
     */
    private val providers: MutableMap<String, AnalyticsProvider> = mutableMapOf()

    fun addProvider(providerName: String, provider: AnalyticsProvider) {
        providers[providerName] = provider
    }

    /**
     * The null-safe call silently skips any name with no registered provider. A null params
     * selects the parameterless overload.
     */
    fun trackEvent(eventName: String, params: HashMap<String, Any>? = null, providerNameList: List<String> = listOf(UmengAnalyticsProvider.providerName, FirebaseAnalyticsProvider.providerName)) {
        providerNameList.forEach {
            if (params == null) providers[it]?.trackEvent(eventName)
            else providers[it]?.trackEvent(eventName, params)
        }
    }

    companion object {
        private var instance: AnalyticsManager? = null

        @Synchronized
        fun getInstance(): AnalyticsManager {
            if (instance == null) {
                instance = AnalyticsManager()

                instance!!.addProvider(UmengAnalyticsProvider.providerName, UmengAnalyticsProvider())
                instance!!.addProvider(FirebaseAnalyticsProvider.providerName, FirebaseAnalyticsProvider())
            }
            return instance!!
        }
    }
}
