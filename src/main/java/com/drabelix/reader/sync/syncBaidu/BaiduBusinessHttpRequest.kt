package com.drabelix.reader.sync.syncBaidu

import com.drabelix.reader.config.Preferences
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.common.HttpHelper
import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.http.common.ResultStringParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

/**
 * Requests to the Baidu Netdisk REST APIs. The reply is JSON; a nonzero "errno" is a business
 * error (HttpResult.Error with that code and "errmsg"), otherwise the body is read as [T].
 * The committed hosts (Api.BASE_URL, Api.BASE_PCS_URL) are sent to the hosts set in Preferences.
 */
class BaiduBusinessHttpRequest {

    fun <T> requestHttpGetSingleData(
        clazz: Class<T>,
        host: String,
        url: String,
        query: Map<String, String>,
    ): HttpResult<T> = HttpHelper(client).stringHttpGet(route(host), url, query, parser(clazz))

    fun <T> requestHttpPostSingleData(
        master: Class<T>,
        host: String,
        url: String,
        queryMap: Map<String, String>,
        formDataMap: Map<String, String>,
    ): HttpResult<T> {
        val form = FormBody.Builder().apply { formDataMap.forEach { add(it.key, it.value) } }.build()
        return HttpHelper(client).stringHttpPostStream(route(host), url, queryMap, form, parser(master))
    }

    fun <T> requestHttpPostStreamSingleData(
        clazz: Class<T>,
        host: String,
        url: String,
        query: Map<String, String>,
        body: RequestBody,
    ): HttpResult<T> = HttpHelper(client).stringHttpPostStream(route(host), url, query, body, parser(clazz))

    private fun <T> parser(clazz: Class<T>) = object : ResultStringParser<T> {
        override fun parse(sessionId: Long, responseCode: Int, response: String?): HttpResult<T> {
            val json: JsonObject = JsonParser.parseString(response).asJsonObject
            val errno = json.get("errno")?.asInt ?: BUSINESS_CODE_SUCCESS
            if (errno != BUSINESS_CODE_SUCCESS) {
                return HttpResult.Error(sessionId, errno).also {
                    it.message = json.get("errmsg")?.asString ?: "errno=$errno"
                }
            }
            return HttpResult.Success(sessionId, responseCode, Gson().fromJson(json, clazz))
        }
    }

    private fun route(host: String): String = when (host.trimEnd('/')) {
        Api.BASE_URL -> Preferences.baiduPanHost
        Api.BASE_PCS_URL -> Preferences.baiduPcsHost
        else -> host
    }

    companion object {
        val client: OkHttpClient get() = OkHttpUtils.client
    }
}
