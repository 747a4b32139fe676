/*
 * Fetches the full list of paper entries from the server's resource endpoint and returns them as a
 * RequestResult. getAllPaper checks connectivity and builds a request that carries the app's
 * package details as headers. It then runs the request synchronously on the shared OkHttp client,
 * parses the JSON envelope with Gson and unwraps it to the plain list. HTTP, parsing, server-code
 * and call failures each become a RequestError with their own message. The companion main calls it
 * once and prints the outcome.
 */
package com.drabelix.reader.http.service

import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.db.model.Paper
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.common.ProgressRequestBody
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.upload.JsonData
import com.drabelix.reader.http.upload.UploadError
import com.drabelix.reader.http.upload.UploadFail
import com.drabelix.reader.http.upload.UploadProgress
import com.drabelix.reader.http.upload.UploadStart
import com.drabelix.reader.http.upload.UploadState
import com.drabelix.reader.http.upload.UploadSuccess
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import timber.log.Timber

class ResourceService : Service() {

    suspend fun getAllPaper(
    ): RequestResult<List<Paper>> {
        val url = baseUrl + "/api/v1/resource/pub/paper/all"

        Timber.d("请求所有纸张: url = $url")

        // These maps stay empty, so the loop adds no query parameters, and any request body
        // depends only on what getRequestBody returns for empty inputs.
        val params = HashMap<String, String>()
        val fields = HashMap<String, String>()
        val files = HashMap<String, File>()
        // Upload state changes are not observed here
        val onState: (UploadState) -> Unit = {}

        val result: RequestResult<JsonData<List<Paper>>> = if (!NetworkUtils.isNetworkAvailable()) {
            RequestError(message = "请检查网络是否可用")
        } else {
            // The !! sits outside the try below, so a malformed baseUrl throws to the caller
            // instead of becoming a RequestError.
            val urlBuilder = url.toHttpUrlOrNull()!!.newBuilder()
            for ((key, value) in params) {
                urlBuilder.addQueryParameter(key, value)
            }
            val requestBuilder = Request.Builder().url(urlBuilder.build().toUrl())
            requestBuilder.addHeaders(
                hashMapOf(
                    "packageName" to AppUtils.packageInfo.packageName,
                    "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                    "versionName" to AppUtils.packageInfo.versionName,
                    "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                    "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString()
                )
            )
            // When a body comes back, it is wrapped for progress reporting and the request becomes
            // a POST. When it is null, the builder keeps OkHttp's default GET.
            val requestBody = getRequestBody(fields, files)
            if (requestBody != null) {
                val body = ProgressRequestBody(requestBody)
                body.progressListener = { progress: Double -> onState(UploadProgress(progress)) }
                requestBuilder.post(body)
            }
            val request = requestBuilder.build()
            try {
                onState(UploadStart)
                // use closes the response whichever branch is taken, and the block's last
                // expression becomes the value of result.
                OkHttpUtils.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        RequestError(message = "请求失败")
                    } else {
                        val responseData = response.body?.string()
                        // Log the response in pieces so long bodies are not truncated
                        responseData?.chunked(300)?.forEach { Timber.d(it) }
                        val type = object : TypeToken<JsonData<List<Paper>>>() {}.type
                        try {
                            // If the response has no body, fromJson receives null and returns
                            // null. Assigning that to this non-null val throws, and the inner
                            // catch reports it as a parse error rather than a program error.
                            val data: JsonData<List<Paper>> = Gson().fromJson(responseData, type)
                            // A successful HTTP status is not enough. Only an envelope code equal
                            // to SUCCESS_CODE counts as success, and any other code yields a
                            // RequestError carrying the server's msg.
                            if (data.code == JsonData.SUCCESS_CODE) {
                                onState(UploadSuccess(data))
                                RequestSuccess(data)
                            } else {
                                onState(UploadFail(data))
                                RequestError(message = data.msg.toString())
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            onState(UploadError)
                            RequestError(message = "数据解析错误")
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                onState(UploadError)
                RequestError(message = "程序错误:${e.message}")
            }
        }

        // Strips the JsonData envelope so callers get the list itself. A success without
        // data, as when there are no papers, gives an empty list.
        return when (result) {
            is RequestSuccess -> RequestSuccess(result.data?.data ?: emptyList())
            is RequestError -> result
        }
    }

    companion object {
        @JvmStatic
        suspend fun main(args: Array<String>) {
            // Prints the RequestResult through its toString. Any exception escaping getAllPaper,
            // such as one from a malformed baseUrl, ends the run.
            val service = ResourceService()
            println(service.getAllPaper())
        }
    }
}
