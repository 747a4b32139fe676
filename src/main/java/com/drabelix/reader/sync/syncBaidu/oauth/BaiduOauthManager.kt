package com.drabelix.reader.sync.syncBaidu.oauth

import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.sync.syncBaidu.Api
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

/**
 * Baidu OAuth 2.0 (authorization code): the authorize page for BaiduLoginActivity, the exchange of
 * the returned code for a token, and the stored token, refreshed once it has expired. The host is
 * Preferences.baiduOpenApiHost (https://openapi.baidu.com by default).
 */
class BaiduOauthManager {

    /** Authorize page; it redirects to answer-reader://result?code=... */
    val baiduLoginUrl: String
        get() = oauthUrl(Api.URL_PATH_AUTHORIZE)
            .addQueryParameter(Api.URL_PARAMETER_RESPONSE_TYPE, Api.URL_PARAMETER_CODE)
            .addQueryParameter(Api.URL_PARAMETER_CLIENT_ID, APP_KEY)
            .addQueryParameter(Api.URL_PARAMETER_REDIRECT_URI, REDIRECT_URI)
            .addQueryParameter(Api.URL_PARAMETER_SCOPE, SCOPE)
            .addQueryParameter(Api.URL_PARAMETER_DISPLAY, "mobile")
            .build().toString()

    /** Blocking; the body is the token JSON (SyncBaiduInfo). The caller closes the response. */
    fun code2token(code: String): Response {
        val url = oauthUrl(Api.URL_PATH_TOKEN)
            .addQueryParameter(Api.URL_PARAMETER_GRANT_TYPE, "authorization_code")
            .addQueryParameter(Api.URL_PARAMETER_CODE, code)
            .addQueryParameter(Api.URL_PARAMETER_CLIENT_ID, APP_KEY)
            .addQueryParameter(Api.URL_PARAMETER_CLIENT_SECRET, SECRET_KEY)
            .addQueryParameter(Api.URL_PARAMETER_REDIRECT_URI, REDIRECT_URI)
            .build()
        return BaiduBusinessHttpRequest.client.newCall(Request.Builder().url(url).get().build()).execute()
    }

    /**
     * The access token of the logged-in user; an expired one is refreshed first and the new token
     * stored.
     */
    suspend fun getToken(): UserInfoResult<String> {
        val info = UserUsageConfig.syncBaiduInfo
            ?: return UserInfoResultError(ERROR_NOT_LOGGED_IN, "百度网盘未登录")
        val expiresAt = info.oauthTime + (info.expiresIn.toLongOrNull() ?: 0L) * 1000
        if (System.currentTimeMillis() < expiresAt) {
            return UserInfoResultSuccess(info.accessToken)
        }
        return withContext(Dispatchers.IO) {
            try {
                val url = oauthUrl(Api.URL_PATH_TOKEN)
                    .addQueryParameter(Api.URL_PARAMETER_GRANT_TYPE, Api.REFRESH_TOKEN)
                    .addQueryParameter(Api.REFRESH_TOKEN, info.refreshToken)
                    .addQueryParameter(Api.URL_PARAMETER_CLIENT_ID, APP_KEY)
                    .addQueryParameter(Api.URL_PARAMETER_CLIENT_SECRET, SECRET_KEY)
                    .build()
                BaiduBusinessHttpRequest.client.newCall(Request.Builder().url(url).get().build())
                    .execute().use { response ->
                        val body = response.body?.string()
                        if (!response.isSuccessful || body.isNullOrBlank()) {
                            return@use UserInfoResultError(response.code, "刷新令牌失败")
                        }
                        val refreshed = Gson().fromJson(body, SyncBaiduInfo::class.java)
                        refreshed.oauthTime = System.currentTimeMillis()
                        SyncBaiduOAuth.setSyncBaiduInfo(refreshed)
                        UserInfoResultSuccess(refreshed.accessToken)
                    }
            } catch (e: Exception) {
                UserInfoResultError(ERROR_REFRESH, "刷新令牌失败: ${e.message}")
            }
        }
    }

    private fun oauthUrl(endpoint: String): HttpUrl.Builder =
        Preferences.baiduOpenApiHost.toHttpUrl().newBuilder()
            .addPathSegment(Api.URL_PATH_OAUTH)
            .addPathSegment(Api.URL_PATH_VERSION_2_0)
            .addPathSegment(endpoint)

    companion object {
        /** The app's key and secret on the Baidu open platform (placeholders). */
        const val APP_KEY = "YOUR_BAIDU_APP_KEY"
        const val SECRET_KEY = "YOUR_BAIDU_SECRET_KEY"
        const val REDIRECT_URI = "answer-reader://result"
        const val SCOPE = "basic,netdisk"

        const val ERROR_NOT_LOGGED_IN = 401
        const val ERROR_REFRESH = 402
    }
}
