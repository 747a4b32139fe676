package com.drabelix.reader.config

/**
 * Addresses of the app: the agreement pages shown in the policy dialog and in settings. They sit on
 * the app's backend host, the setting Preferences.serverBaseUrl (see http.service.Service.getBaseUrl).
 */
object AppConfig {

    val membershipAgreementUrl get() = Preferences.serverBaseUrl + "/agreement/membership.html"

    val privacyPolicyUrl get() = Preferences.serverBaseUrl + "/agreement/privacy.html"
}
