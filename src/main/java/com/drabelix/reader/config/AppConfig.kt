package com.drabelix.reader.config

/**
 * Fixed addresses of the app: the agreement pages shown in the policy dialog and in settings. They
 * sit on the app's backend host (see http.service.Service.getBaseUrl).
 */
object AppConfig {

    const val membershipAgreementUrl = "http://api.example/agreement/membership.html"

    const val privacyPolicyUrl = "http://api.example/agreement/privacy.html"
}
