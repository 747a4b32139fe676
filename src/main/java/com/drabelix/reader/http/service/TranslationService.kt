/*
 * Gets a translation of a text from the server and returns it as a RequestResult<TranslationText>.
 * getTranslationText checks for a network, builds a URL with the text as a query parameter, adds
 * headers from the app's package info and runs the call through OkHttp. It then parses the JSON
 * envelope with Gson and unwraps its data field. Each failure becomes a RequestError with a
 * message instead of a thrown exception: no network, a failed status, a non-zero code or an
 * exception.
 */
package com.drabelix.reader.http.service

import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.db.model.TranslationText
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.common.ProgressRequestBody
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.upload.JsonData
import com.drabelix.reader.http.upload.UploadError
import com.drabelix.reader.http.upload.UploadFail
import com.drabelix.reader.http.upload.UploadProgress
import com.drabelix.reader.http.upload.UploadSuccess
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import timber.log.Timber
import java.io.File

class TranslationService: Service() {

    companion object {
        /**
         * Runnable entry point that translates one fixed English sentence with the default
         * languages and prints the result.
         */
        @JvmStatic
        suspend fun main(args: Array<String>) {
            var translationService = TranslationService()
            var result = translationService.getTranslationText("what is your name?")

            println(result)
        }
    }

    suspend fun getTranslationText(
        sourceText: String,
        sourceLanguage: String? = null,
        targetLanguage: String? = null
    ): RequestResult<TranslationText> {
        // baseUrl comes from the Service superclass and the path is added by plain concatenation,
        // so a trailing slash on baseUrl gives a double slash.
        val url = baseUrl+"/api/v1/translation/pub/text"

        Timber.d("请求翻译: url = $url")

        // The text travels only as a query parameter, which HttpUrl.Builder percent-encodes below.
        val queryParam = hashMapOf<String, String>().apply {
                put("sourceText", sourceText)
            }

        // Both maps stay empty, so what getRequestBody returns for no parts decides whether a body
        // is sent at all.
        val files = HashMap<String, File>()
        val params = HashMap<String, String>()

        // Every path through this block ends in a labeled return or a catch value, so the block
        // yields a result still wrapped in the JSON envelope, which is unwrapped after it.
        val result: RequestResult<JsonData<TranslationText>> = run {
            //是否有网络
            if (!NetworkUtils.isNetworkAvailable()) {
                return@run RequestError(message = "请检查网络是否可用")
            }

            try {
                // A base URL that cannot be parsed makes the !! throw, and the outer catch turns
                // that into a program error result.
                val newBuilder = url.toHttpUrlOrNull()!!.newBuilder()
                queryParam.forEach { (paramKey, paramValue) ->
                    newBuilder.addQueryParameter(paramKey, paramValue)
                }
                val requestURL = newBuilder.build().toUrl()
                //初始化 Request.Builder并设置 url
                val requestBuilder: Request.Builder = Request.Builder().url(requestURL)
                requestBuilder.addHeaders(hashMapOf(
                    "packageName" to AppUtils.packageInfo.packageName,
                    "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                    "versionName" to AppUtils.packageInfo.versionName,
                    "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                    "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString()
                ))

                val requestBody = getRequestBody(
                    params,
                    files
                )
                //进度回调
                requestBody?.let {
                    // When a body exists it is wrapped for progress reporting and the request
                    // becomes a POST, otherwise OkHttp keeps its default GET.
                    val multipartBody = ProgressRequestBody(it).apply { progressListener = { progress -> UploadProgress(progress)} }
                    requestBuilder.post(multipartBody)
                }

                val request = requestBuilder.build()

                // The call runs synchronously on the current thread, and use closes the response
                // on every labeled return inside it.
                OkHttpUtils.client
                    .newCall(request)
                    .execute()
                    .use {
                        // A status outside the 2xx range ends here without reading the body.
                        if (!it.isSuccessful) {
                            return@run RequestError(message = "请求失败")

                        } else {
                            // A response body can be read only once, so it is kept as a string for
                            // both logging and parsing.
                            val apiResultStr = it.body?.string()

                            // Long bodies are logged in 300-character pieces, so a 650-character
                            // body logs as 300, 300 and 50.
                            apiResultStr?.let { arrStr ->
                                arrStr.chunked(300).forEach { chunk -> Timber.d(chunk)  }
                            }

                            // The anonymous TypeToken keeps the generic argument, so Gson builds a
                            // TranslationText inside data instead of a plain map.
                            val type = object : TypeToken<JsonData<TranslationText>>() {}.type

                            try {
                                // A null body makes fromJson return null, and reading code below
                                // then throws, so that case also ends in the parse-error catch.
                                val apiResult = Gson().fromJson<JsonData<TranslationText>>(
                                    apiResultStr,
                                    type
                                )

                                // Only code 0 counts as success; a null or other code returns the
                                // server's msg, which becomes the text null when msg is absent.
                                if (apiResult.code == JsonData.SUCCESS_CODE) {
                                    UploadSuccess(apiResult)
                                    return@run RequestSuccess(apiResult)
                                } else {
                                    UploadFail(apiResult)
                                    return@run RequestError(message=apiResult.msg.toString())
                                }
                            } catch (e: Exception) {
                                Timber.e(e)
                                UploadError
                                return@run RequestError(message="数据解析错误")
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
                UploadError
                RequestError(message="程序错误:${e.message}")
            }
        }

        // A success whose data field is null becomes a parse error, so a RequestSuccess always
        // carries a non-null TranslationText.
        return when (result) {
            is RequestSuccess -> result.data?.data?.let { RequestSuccess(it) } ?: RequestError(message="数据解析错误")
            is RequestError -> result
        }
    }
}
