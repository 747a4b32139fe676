/*
 * BookService fetches book sources, online books, chapter lists and chapter text from the backend
 * and returns each outcome as a RequestSuccess or a RequestError. Most public methods build a URL
 * from baseUrl, put query values in a map and call the private request helper. That helper checks
 * the network, adds app headers, optionally posts a body, parses the JSON envelope with Gson and
 * turns its code into success or failure. Callers then unwrap JsonData.data, using an empty list
 * when list data is missing or a parse error when a single object is missing. getNovelContent
 * skips request and reads plain text directly.
 */
package com.drabelix.reader.http.service

import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.common.ProgressRequestBody
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.request.StorageOnlineBookSearchRequest
import com.drabelix.reader.http.upload.JsonData
import com.drabelix.reader.http.upload.UploadError
import com.drabelix.reader.http.upload.UploadFail
import com.drabelix.reader.http.upload.UploadProgress
import com.drabelix.reader.http.upload.UploadStart
import com.drabelix.reader.http.upload.UploadState
import com.drabelix.reader.http.upload.UploadSuccess
import com.drabelix.reader.ui.core.entity.OnlineBook
import com.drabelix.reader.ui.core.entity.OnlineChapter
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import timber.log.Timber
import java.io.File
import java.io.IOException

class BookService : Service() {

    suspend fun getBookSource(): RequestResult<String> {
        val url = "$baseUrl/api/v1/book/pub/source"
        Timber.d("请求所有书源json: url = $url")
        val res = request<JsonData<String>>(
            url = url,
        )
        return when (res) {
            is RequestSuccess -> {
                // A successful envelope with null data is reported as a parse error rather than a
                // success holding null.
                val json = res.data?.data ?: return RequestError(message = "数据解析错误")
                Timber.d("书源Json:" + json)
                RequestSuccess(json)
            }

            is RequestError -> {
                Timber.d("书源Json:" + res.message)
                res
            }
        }

    }

    /**
     * 随机在线书籍
     */
    suspend fun getOnlineBookRandom(number: Int): RequestResult<List<OnlineBook>> {
        val url = "$baseUrl/api/v1/book/pub/onlineBook/random"
        Timber.d("随机在线小说: url = $url")
        val data = HashMap<String, String>()
        data["number"] = "$number"
        val res = request<JsonData<List<OnlineBook>>>(
            url = url,
            params = data,
        )
        return when (res) {
            is RequestSuccess -> {
                // Missing data becomes an empty list, so callers cannot tell a missing payload
                // from zero books.
                RequestSuccess(res.data?.data ?: emptyList())
            }

            is RequestError -> {
                res
            }
        }

    }

    /**
     * 搜索在线书籍
     */
    suspend fun searchNovel(storageOnlineBookSearchRequest: StorageOnlineBookSearchRequest): RequestResult<List<OnlineBook>> {
        val url = "$baseUrl/api/v1/book/pub/onlineBook/search"
        Timber.d("搜索在线小说: url = $url")
        val data = HashMap<String, String>()
        // The request's key and option are sent as the searchKey and option query parameters.
        data["searchKey"] = storageOnlineBookSearchRequest.key
        data["option"] = storageOnlineBookSearchRequest.option
        val res = request<JsonData<List<OnlineBook>>>(
            url = url,
            params = data,
        )
        return when (res) {
            is RequestSuccess -> {
                RequestSuccess(res.data?.data ?: emptyList())
            }

            is RequestError -> {
                res
            }
        }

    }

    suspend fun getNovelById(id: String): RequestResult<Online> {
        val url = "$baseUrl/api/v1/book/pub/onlineBook/byId"
        Timber.d("由id获取书籍信息: url = $url")
        val data = HashMap<String, String>()
        data["id"] = id
        val res = request<JsonData<OnlineBook>>(
            url = url,
            params = data,
        )
        return when (res) {
            is RequestSuccess -> {
                // Without a book there is nothing to build an Online from, so the method returns
                // early with an error.
                val book: OnlineBook = res.data?.data ?: return RequestError(message = "数据解析错误")
                val dir = book.getRootDir()
                // The Online record uses the book's MD5 as its first argument and stores the root
                // dir relative to FileConfig.filesDir; removePrefix leaves the path unchanged if
                // it does not start with filesDir. It is tagged with a CREATE Operate.
                RequestSuccess(
                    Online(
                        book.getMD5(), "online-", dir.removePrefix(FileConfig.filesDir),
                        operate = Operate(type = OperateType.CREATE)
                    ).also {
                        it.onlineBook = book
                    })
            }

            is RequestError -> {
                res
            }
        }

    }

    suspend fun getNovelChaptersById(bookId: String): RequestResult<List<OnlineChapter>> {
        val url = "$baseUrl/api/v1/book/pub/onlineChapter/byId"
        Timber.d("由id获取章节信息: url = $url")
        val data = HashMap<String, String>()
        data["bookId"] = bookId
        val res = request<JsonData<List<OnlineChapter>>>(
            url = url,
            params = data,
        )
        return when (res) {
            is RequestSuccess -> {

                RequestSuccess(res.data?.data ?: emptyList())
            }

            is RequestError -> {
                res
            }
        }

    }

    suspend fun getNovelContent(chapterContentUrl: String): RequestResult<List<String>> {
        val request = Request.Builder()
            .url(chapterContentUrl)
            .build()
        // This call has no network check or extra headers; I/O exceptions become a RequestError.
        return try {
            // use closes the response on every path; the return inside the lambda leaves
            // getNovelContent itself, which is possible because use is inline.
            OkHttpUtils.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return RequestError(message = "请求失败")
                // The body is split on "\n" only, so "a\nb\n" becomes ["a", "b", ""] and any "\r"
                // stays at the end of a line.
                RequestSuccess(response.body?.string()?.split("\n") ?: emptyList())
            }
        } catch (e: IOException) {
            Timber.e(e)
            RequestError(message = "程序错误:" + e.message)
        }
    }

    /**
     * 发送请求并把响应解析为 [T]；code 为 0 时视为成功
     */
    private inline fun <reified T : JsonData<*>> request(
        url: String,
        params: Map<String, String> = HashMap(),
        data: HashMap<String, String> = HashMap(),
        files: HashMap<String, File> = HashMap(),
        crossinline onState: (UploadState) -> Unit = {},
    ): RequestResult<T> {
        // The network check runs first, so offline calls return at once without building a request
        // or calling onState.
        if (!NetworkUtils.isNetworkAvailable()) {
            return RequestError(message = "请检查网络是否可用")
        }
        // This parse runs before the try block, so a url that cannot be parsed throws out of
        // request instead of becoming a RequestError.
        val urlBuilder = url.toHttpUrlOrNull()!!.newBuilder()
        for ((key, value) in params) {
            urlBuilder.addQueryParameter(key, value)
        }
        // addQueryParameter encodes each value, so search keys with spaces or symbols are sent
        // safely inside the URL.
        val requestBuilder = Request.Builder().url(urlBuilder.build().toUrl())
        requestBuilder.addHeaders(
            hashMapOf(
                "packageName" to AppUtils.packageInfo.packageName,
                "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                "versionName" to AppUtils.packageInfo.versionName,
                "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString(),
            )
        )
        // If getRequestBody returns a body, it is wrapped for progress and the call becomes a
        // POST. Otherwise the builder keeps OkHttp's default method, GET.
        val requestBody = Service.getRequestBody(data, files)
        if (requestBody != null) {
            val body = ProgressRequestBody(requestBody)
            body.progressListener = { onState(UploadProgress(it)) }
            requestBuilder.post(body)
        }
        val httpRequest = requestBuilder.build()
        return try {
            // onState sees UploadStart, then any progress, then UploadSuccess, UploadFail or
            // UploadError. A non-2xx status returns without sending any final state.
            onState(UploadStart)
            OkHttpUtils.client.newCall(httpRequest).execute().use { response ->
                if (!response.isSuccessful) {
                    return@use RequestError(message = "请求失败")
                }
                val responseData = response.body?.string()
                // 分段打印，避免日志被截断
                responseData?.chunked(300)?.forEach { Timber.d(it) }
                // Because T is reified, the TypeToken keeps full generic types such as
                // JsonData<List<OnlineBook>>, so Gson builds the nested objects and not plain
                // maps.
                val type = object : TypeToken<T>() {}.type
                try {
                    val result: T = Gson().fromJson(responseData, type)
                    // Only code equal to SUCCESS_CODE counts as success; any other code returns
                    // the server msg as the error message.
                    if (result.code == JsonData.SUCCESS_CODE) {
                        onState(UploadSuccess(result))
                        RequestSuccess(result)
                    } else {
                        onState(UploadFail(result))
                        // toString turns a null msg into the text "null".
                        RequestError(message = result.msg.toString())
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    onState(UploadError)
                    RequestError(message = "数据解析错误")
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            onState(UploadError)
            RequestError(message = "程序错误:" + e.message)
        }
    }
}
