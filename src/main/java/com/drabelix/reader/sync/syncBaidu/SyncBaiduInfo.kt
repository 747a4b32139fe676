/*
 * Holds the OAuth token reply, with SerializedName mapping each snake_case JSON key to a property;
 * refreshToken and oauthTime are var, so both can be changed after parsing, and oauthTime is 0
 * unless set.
 */
package com.drabelix.reader.sync.syncBaidu

import com.google.gson.annotations.SerializedName

/**
 * @param accessToken 接口调用令牌用于校验权限。在access_token有效期内用户不用重复授权。
 *
 * @param refreshToken 刷新令牌用于刷新 `accessToken` 。
 * 当access_token有效期（一个月）到期时，可用此接口获取新的access_token。
 * 也可以根据业务需要主动调用接口刷新新的access_token，避免单个access_token有效期过长带来的风险。
 *
 * @param expiresIn access_token过期时间。refresh_token是日期型数字，单位：秒
 * @param sessionKey 该参数无用处，可忽略。
 * @param sessionSecret 该参数无用处，可忽略。
 * @param scope 接口权限范围，如百度网盘基础权限。
 */
data class SyncBaiduInfo(
    @SerializedName("expires_in")
    val expiresIn: String,
    @SerializedName("refresh_token")
    var refreshToken: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("session_secret")
    val sessionSecret: String,
    @SerializedName("session_key")
    val sessionKey: String,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("oauth_time")
    var oauthTime: Long = 0,
) {
    /**
     * The first line has no | marker, so trimMargin keeps it as written and strips the indentation
     * up to | from every other line.
     */
    override fun toString(): String {
        return """SyncBaiduInfo={
            |expiresIn=$expiresIn
            |refreshToken=$refreshToken
            |accessToken=$accessToken}
            |sessionSecret=$sessionSecret
            |sessionKey=$sessionKey
            |scope=$scope
            |oauthTime=$oauthTime""".trimMargin()
    }
}
