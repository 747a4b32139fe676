/*
 * Sends events to Umeng through MobclickAgent, using the application context from AppUtils and
 * passing the parameter map through unchanged.
 */
package com.drabelix.reader.analytics

import com.drabelix.reader.util.AppUtils
import com.umeng.analytics.MobclickAgent

class UmengAnalyticsProvider : AnalyticsProvider {
    companion object {
        const val providerName = "Umeng"
    }

    override fun trackEvent(eventName: String) {
        MobclickAgent.onEvent(AppUtils.appContext, eventName)
    }

    override fun trackEvent(eventName: String, params: HashMap<String, Any>) {
        MobclickAgent.onEventObject(AppUtils.appContext, eventName, params)
    }
}
