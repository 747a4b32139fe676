/*
 * Fetches storage quota information for an access token with one GET request to the quota
 * endpoint, and returns the parsed response or null.
 */
package com.drabelix.reader.sync.syncBaidu.quota

import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest
import com.drabelix.reader.sync.syncBaidu.data.PanQuotaResponse

object PanQuotaRequester {

    @JvmStatic
    fun getQuota(token: String): PanQuotaResponse? {

        val param = hashMapOf<String, String>()
        param["access_token"] = token

        val response = BaiduBusinessHttpRequest().requestHttpGetSingleData(
            PanQuotaResponse::class.java,
            "https://pan.baidu.com",
            "/api/quota",
            param
        )
        // Any HttpResult.Error becomes null, so callers cannot see why a request failed. On
        // Success, the parsed data is returned unchanged.
        return when (response) {
            is HttpResult.Error -> null
            is HttpResult.Success -> {
                response.data
            }
        }
    }

}
