/*
 * Fetches the Baidu account details for an access token by sending a GET with method uinfo to the
 * pan.baidu.com nas endpoint, and returns the parsed BaiduUserInfo or null.
 */
package com.drabelix.reader.sync.syncBaidu.userinfo

import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest

object BaiduUserInfoRequester {

    /**
     * 获取用户信息
     */
    @JvmStatic
    fun requestUserInfo(token: String): BaiduUserInfo? {
        val baiduUserParams = HashMap<String, String>().apply {
            this["method"] = "uinfo"
            this["access_token"] = token
        }
        val result = BaiduBusinessHttpRequest().requestHttpGetSingleData(
            BaiduUserInfo::class.java,

            "https://pan.baidu.com",
            "/rest/2.0/xpan/nas",
            baiduUserParams
        )
        // Every HttpResult.Error becomes null, so a caller cannot tell a network failure from a
        // rejected token.
        return when (result) {
            is HttpResult.Success -> result.data
            is HttpResult.Error -> null
        }
    }

}
