/*
 * Sends a blocking HTTP request to a given URL and turns the JSON reply into a typed result,
 * reporting upload stages through an optional callback. `request` adds the query parameters and
 * app package headers, asks `getRequestBody` for a form or multipart body, and wraps any body in
 * `ProgressRequestBody` so write progress reaches the callback. The call runs on
 * `OkHttpUtils.client`, and Gson parses the reply into `JsonData<T>`, which is mapped to
 * `RequestSuccess` or `RequestError`. The callback gets `UploadStart` before the call and then a
 * success, fail or error state, though the network check returns before any state is sent.
 */
package com.drabelix.reader.http.service

import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.config.Preferences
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
import java.lang.reflect.Type
import java.util.HashMap

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

import timber.log.Timber

open class Service {

    /**
     * This is a getter, so it reads `Preferences` again on each access; `request` takes its URL as
     * a parameter and does not use this property.
     */
    val baseUrl: String get() {
        return Preferences.serverBaseUrl
    }

    companion object {

        /**
         * `T` must be reified so the `TypeToken` below keeps the real type argument, and
         * `uploadUpload` is `noinline` because it is captured in the progress listener lambda.
         */
        inline fun <reified T> request(
            baseUrl: String,
            params: HashMap<String, String> = hashMapOf(),
            from: Map<String, String> = hashMapOf(),
            files: HashMap<String, File> = hashMapOf(),
            noinline uploadUpload: (state: UploadState) -> Unit = {}
        ): RequestResult<JsonData<T>> {
            if (!NetworkUtils.isNetworkAvailable()) {
                return RequestError(message = "请检查网络是否可用")
            }
            // The `!!` throws if `baseUrl` is not a valid http or https URL, and this line sits
            // outside the try, so the exception reaches the caller rather than becoming a
            // `RequestError`.
            val url = baseUrl.toHttpUrlOrNull()!!
            val urlBuilder = url.newBuilder()
            // `addQueryParameter` encodes each pair, so params {"page" to "2"} end up as `?page=2`
            // on the URL.
            params.forEach {
                urlBuilder.addQueryParameter(it.key, it.value)
            }
            val urlUrl = urlBuilder.build().toUrl()

            val requestBuilder: Request.Builder = Request.Builder().url(urlUrl)
            requestBuilder.addHeaders(
                hashMapOf(
                    "packageName" to AppUtils.packageInfo.packageName,
                    "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                    "versionName" to AppUtils.packageInfo.versionName,
                    "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                    "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString()
                )
            )

            //
            //文件上传了，使用以下方式
            //
            val requestBody = getRequestBody(from, files)

            // With no form fields and no files the body is null and the request stays a GET;
            // otherwise it becomes a POST.
            requestBody?.let {
                val progressRequestBody = ProgressRequestBody(requestBody)
                progressRequestBody.progressListener = {
                    uploadUpload(UploadProgress(it))
                }

                requestBuilder.post(progressRequestBody)
            }


            val request = requestBuilder.build()

            try {
                uploadUpload(UploadStart)
                // `execute()` blocks the calling thread until the response arrives.
                val response: Response = OkHttpUtils.client.newCall(request).execute()
                // `use` closes the response on every return path inside it, including the early
                // error return.
                response.use { response ->
                    if (!response.isSuccessful) {
                        return RequestError(message = "请求失败")
                    }

                    val body = response.body?.string()
                    // The body is logged in 300-character pieces, so a 700-character body gives
                    // three log lines of 300, 300 and 100.
                    body?.chunked(300)?.forEach {
                        Timber.d(it)
                    }

                    val type: Type = object : TypeToken<JsonData<T>>() {}.type
                    try {
                        // A null or malformed body throws here and is caught below as a parse
                        // error.
                        val fromJson: JsonData<T> = Gson().fromJson(body, type)
                        // Only `SUCCESS_CODE` counts as success; any other code passes the
                        // server's `msg` into the error.
                        return when (fromJson.code) {
                            JsonData.SUCCESS_CODE -> {
                                uploadUpload(UploadSuccess(fromJson))
                                RequestSuccess(fromJson)
                            }

                            else -> {
                                uploadUpload(UploadFail(fromJson))
                                RequestError(message = fromJson.msg.toString())
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        uploadUpload(UploadError)
                        return RequestError(message = "数据解析错误")
                    }
                }
            } catch (throwable: Exception) {
                Timber.e(throwable)
                uploadUpload(UploadError)
                return RequestError(message = "程序错误:${throwable.message}")
            }
        }

        /**
         * If there are files, the body is multipart and carries both the form fields and the file
         * parts; if there are only fields, it is a URL-encoded form; if both maps are empty, it is
         * null.
         */
        fun getRequestBody(
            from: Map<String, String> = hashMapOf(),
            files: Map<String, File> = hashMapOf()
        ): RequestBody? {

            var requestBody: RequestBody? = null
            if (files.isNotEmpty()) {
                //只是表单
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                //添加其它要上传的参数
                from.forEach {
                    builder.addFormDataPart(it.key, it.value)
                }

                //添加要上传的文件参数
                files.forEach {
                    // The map key is used as the field name and the file's own name as the
                    // filename, and the file is sent as `application/octet-stream`.
                    builder.addFormDataPart(
                        it.key,//表单的名称
                        it.value.name,//文件名称
                        it.value.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                    )
                }
                requestBody = builder.build()
            } else if (from.isNotEmpty()) {
                //只有普通的参数
                val bodyBuilder = FormBody.Builder()
                from.forEach {
                    bodyBuilder.add(it.key, it.value)
                }
                requestBody = bodyBuilder.build()
            }
            return requestBody
        }
    }
}
