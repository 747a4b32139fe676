/*
 * Sends statistics to a server and fetches them back over HTTP through OkHttp. Each call builds
 * its URL from the inherited baseUrl, puts every parameter in the query string, adds app package
 * headers and runs the request synchronously. The reply is parsed with Gson into a JsonData
 * envelope, and its code decides between success and an error carrying the server message.
 * Network, HTTP status, I/O and parse problems become a RequestError instead of an exception, and
 * a last step unwraps the envelope so callers get the payload itself.
 */
package com.drabelix.reader.http.service

import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.db.model.Statistic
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
import com.drabelix.reader.http.upload.UploadSuccess
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import timber.log.Timber

class StatisticsService : Service() {

    suspend fun uploadStatistics(
        accountId: String,
        statistics: List<Statistic>
    ): RequestResult<Boolean> {
        // Reads the inherited baseUrl once, so the URL and the log line use the same value.
        val baseUrl = baseUrl
        val url = "$baseUrl/api/v1/statistic/pub/inset"
        Timber.d("请求上传统计数据: url = $url")
        // The whole list becomes one JSON string in the statistics query parameter, and
        // addQueryParameter percent-encodes it, so the URL grows with the number of statistics.
        val params = hashMapOf(
            "accountId" to accountId,
            "statistics" to Gson().toJson(statistics)
        )
        val bodyParams = HashMap<String, String>()
        val files = HashMap<String, File>()
        val networkAvailable = NetworkUtils.isNetworkAvailable()
        // With no network the request is never built and an error result is returned at once.
        val result: RequestResult<JsonData<Boolean>> = if (!networkAvailable) {
            RequestError(message = "请检查网络是否可用")
        } else {
            // parameters are sent as query parameters
            val urlBuilder = url.toHttpUrlOrNull()!!.newBuilder()
            // The !! above runs outside the try, so a baseUrl that doesn't parse as an http or
            // https URL throws a NullPointerException to the caller instead of becoming a
            // RequestError.
            for ((key, value) in params) {
                urlBuilder.addQueryParameter(key, value)
            }
            val requestBuilder = Request.Builder().url(urlBuilder.build().toUrl())
            // Every request carries the app's package name, version code and name, and first
            // install and last update times as headers.
            requestBuilder.addHeaders(
                hashMapOf(
                    "packageName" to AppUtils.packageInfo.packageName,
                    "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                    "versionName" to AppUtils.packageInfo.versionName,
                    "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                    "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString()
                )
            )
            // Both maps stay empty, so whatever getRequestBody returns for no fields and no files
            // decides the method: a non-null body makes a POST, and null leaves the builder's
            // default GET.
            val requestBody = Service.getRequestBody(bodyParams, files)
            if (requestBody != null) {
                val progressBody = ProgressRequestBody(requestBody)
                progressBody.progressListener = { progress: Double -> UploadProgress(progress) }
                requestBuilder.post(progressBody)
            }
            val request = requestBuilder.build()
            try {
                UploadStart
                // execute() blocks the current thread until the reply arrives, and use closes the
                // response on every branch; the branch's last expression becomes the result.
                OkHttpUtils.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        RequestError(message = "请求失败")
                    } else {
                        val responseData = response.body?.string()
                        // A long reply is logged as several 300-character lines instead of one.
                        responseData?.chunked(300)?.forEach { Timber.d(it) }
                        // The anonymous TypeToken subclass keeps the full generic type that
                        // erasure would drop, so Gson builds the inner data field as a Boolean.
                        val type = object : TypeToken<JsonData<Boolean>>() {}.type
                        try {
                            // A missing body makes Gson return null, which fails this non-null
                            // assignment and lands in the catch below as a parse error, just as
                            // malformed JSON does.
                            val data: JsonData<Boolean> = Gson().fromJson(responseData, type)
                            // Only the envelope code is checked here; a matching code with a null
                            // payload passes as success until the unwrap below.
                            if (data.code == JsonData.SUCCESS_CODE) {
                                //请求成功
                                UploadSuccess(data)
                                RequestSuccess(data)
                            } else {
                                UploadFail(data)
                                RequestError(message = data.msg.toString())
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            UploadError
                            RequestError(message = "数据解析错误")
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached by I/O failures from execute or from reading the body, such as a timeout
                // or a dropped connection, since the inner try begins only after the body is read.
                Timber.e(e)
                UploadError
                RequestError(message = "程序错误:${e.message}")
            }
        }

        @Suppress("UNCHECKED_CAST")
        return when (result) {
            is RequestSuccess -> {
                // A success needs a non-null data field in the envelope. A null one is returned
                // as a parse error.
                val data = result.data?.data
                if (data != null) RequestSuccess(data) else RequestError(message = "数据解析错误")
            }
            is RequestError -> {
                // The cast is unchecked but holds at runtime, because this error holds only a
                // message and no typed payload.
                result as RequestResult<Boolean>
            }
        }
    }

    /**
     * Asks for one account's statistics between startTime and endTime, both sent as decimal
     * strings in the query, and follows the same request and parse path as uploadStatistics.
     */
    suspend fun getStatisticsByTimeRange(
        accountId: String,
        startTime: Long,
        endTime: Long
    ): RequestResult<List<Statistic>> {
        val baseUrl = baseUrl
        val url = "$baseUrl/api/v1/statistic/pub/timeRange"
        Timber.d("请求获取时间范围内统计数据: url = $url")
        val params = hashMapOf(
            "accountId" to accountId,
            "startTime" to startTime.toString(),
            "endTime" to endTime.toString()
        )
        val bodyParams = HashMap<String, String>()
        val files = HashMap<String, File>()
        val networkAvailable = NetworkUtils.isNetworkAvailable()
        // Success here is typed by the envelope, so the payload list is unwrapped only after the
        // when below.
        val result: RequestResult<JsonData<List<Statistic>>> = if (!networkAvailable) {
            RequestError(message = "请检查网络是否可用")
        } else {
            // parameters are sent as query parameters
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
            val requestBody = Service.getRequestBody(bodyParams, files)
            if (requestBody != null) {
                val progressBody = ProgressRequestBody(requestBody)
                progressBody.progressListener = { progress: Double -> UploadProgress(progress) }
                requestBuilder.post(progressBody)
            }
            val request = requestBuilder.build()
            try {
                UploadStart
                OkHttpUtils.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        RequestError(message = "请求失败")
                    } else {
                        val responseData = response.body?.string()
                        responseData?.chunked(300)?.forEach { Timber.d(it) }
                        // Same TypeToken use, so the list elements become Statistic objects rather
                        // than generic maps.
                        val type = object : TypeToken<JsonData<List<Statistic>>>() {}.type
                        try {
                            val data: JsonData<List<Statistic>> = Gson().fromJson(responseData, type)
                            if (data.code == JsonData.SUCCESS_CODE) {
                                //请求成功
                                UploadSuccess(data)
                                RequestSuccess(data)
                            } else {
                                UploadFail(data)
                                // A reply with a code other than the success code is turned into
                                // an error carrying the server's msg as its message.
                                RequestError(message = data.msg.toString())
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            UploadError
                            RequestError(message = "数据解析错误")
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                UploadError
                RequestError(message = "程序错误:${e.message}")
            }
        }

        @Suppress("UNCHECKED_CAST")
        return when (result) {
            is RequestSuccess -> {
                // A null list in a code-0 reply is turned into an empty list.
                RequestSuccess(result.data?.data ?: emptyList())
            }
            is RequestError -> {
                // Unchecked cast like the one in uploadStatistics; it holds because the error
                // carries only a message.
                result as RequestResult<List<Statistic>>
            }
        }
    }
}
