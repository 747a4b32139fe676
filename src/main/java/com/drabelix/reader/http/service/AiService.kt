/*
 * Calls the AI text-to-speech endpoint and turns the reply into a RequestResult<Audio>. The Model
 * and Voice enums supply the title strings sent as modelTitle and voiceTitle, and their lookups
 * map a stored title back to a constant. textToSpeech checks the network, puts account, text,
 * model and voice into the URL query, adds app headers, runs the call on the shared OkHttpUtils
 * client and parses the body with the TextToSpeechType token. It then unwraps the JsonData so
 * callers receive the Audio itself. Network, HTTP, parse and server-code failures all come back as
 * RequestError.
 */
package com.drabelix.reader.http.service

import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.db.model.Audio
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.common.ProgressRequestBody
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.upload.JsonData
import com.drabelix.reader.http.upload.UploadError
import com.drabelix.reader.http.upload.UploadFail
import com.drabelix.reader.http.upload.UploadStart
import com.drabelix.reader.http.upload.UploadState
import com.drabelix.reader.http.upload.UploadSuccess
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.NetworkUtils
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import timber.log.Timber
import java.io.File

/**
 * AI 网络服务
 */
class AiService : Service() {

    /**
     * 模型
     */
    enum class Model(
        // 标题
        val title: String,

        // 别名
        val alias: String? = null,

        // 介绍
        info: String? = null
    ) {
        // tts-1
        TTS_1("tts-1"),

        // tts-1-hd
        TTS_1_HD("tts-1-hd"),

        // gpt-3.5-turbo
        GPT_3_5_TURBO("gpt-3.5-turbo"),

        // azure-tts
        AZURE_TTS("azure-tts");
        companion object {
            /**
             * 通过title 获取 Model
             */
            fun getModelByTitle(title: String): Model? {
                // Exact, case-sensitive match on title: "tts-1" gives TTS_1, while "TTS-1" or an
                // unknown title gives null.
                return Model.entries.find { it.title == title }
            }
        }
    }

    /**
     * 默认声音
     */
    enum class Voice(
        // 标题
        val title: String,

        // 别名
        val alias: String? = null,

        // 介绍
        val info: String? = null
    ) {
        /**
         * Each title is the string sent as voiceTitle, so renaming one changes what the server
         * receives.
         */
        ALLOY("alloy"),

        ECHO("echo"),

        FABLE("fable"),

        ONYX("onyx"),

        NOVA("nova"),

        SHIMMER("shimmer"),

        XIAO_XIAO("xiao_xiao");

        companion object {
            /**
             * 通过title 获取 Voice
             */
            fun getVoiceByTitle(title: String): Voice? {
                // Same rule as the Model lookup: "nova" returns NOVA, and any string that is not
                // equal to a title returns null.
                return Voice.entries.find { it.title == title }
            }
        }
    }

    /**
     * ai文本转语言
     */
    suspend fun textToSpeech(
        accountId: String,
        content: String,
        model: Model,
        voice: Voice,
    ): RequestResult<Audio> {
        // 请求API
        val url = baseUrl + "/api/v1/ai/pub/tts"
        Timber.d("ai文本转语言: url = $url")
        // 请求参数
        val params = hashMapOf(
            "accountId" to accountId,
            "content" to content,
            "modelTitle" to model.title,
            "voiceTitle" to voice.title,
        )
        val headers = hashMapOf<String, String>()
        // 请求数据
        val body = hashMapOf<String, File>()
        // 请求结果
        val result = if (!NetworkUtils.isNetworkAvailable()) {
            // With no network the request is never built, and the caller gets this error at once.
            RequestError(message = "请检查网络是否可用")
        } else {
            // OkHttp percent-encodes each query parameter, so the text to speak travels in the
            // URL. A baseUrl that does not parse makes the !! throw here, before the try below.
            val urlBuilder = url.toHttpUrlOrNull()!!.newBuilder()
            for (entry in params) {
                urlBuilder.addQueryParameter(entry.key, entry.value)
            }
            val request = Request.Builder()
                .url(urlBuilder.build().toUrl())
            // Sends the installed app's package name, version and install/update times from
            // AppUtils.packageInfo.
            request.addHeaders(hashMapOf(
                "packageName" to AppUtils.packageInfo.packageName,
                "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                "versionName" to AppUtils.packageInfo.versionName,
                "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString(),
            ))
            // 构建请求
            val requestBody = getRequestBody(headers, body)
            // Only a non-null body makes this a POST wrapped in ProgressRequestBody with
            // TextToSpeechProgress as listener. Otherwise the builder keeps OkHttp's default GET.
            if (requestBody != null) {
                val upLoadRequestBody = ProgressRequestBody(requestBody)
                upLoadRequestBody.progressListener = TextToSpeechProgress()
                request.post(upLoadRequestBody)
            }
            val httpRequest = request.build()
            // 执行请求
            try {
                val state: UploadState = UploadStart
                // execute() runs on the current thread, and use closes the response even when
                // parsing throws.
                OkHttpUtils.client.newCall(httpRequest).execute().use { response ->
                    if (response.isSuccessful) {
                        val msg = response.body?.string()
                        // The body is logged in 300-character pieces; a 700-character reply gives
                        // lines of 300, 300 and 100.
                        msg?.chunked(300)?.forEach {
                            Timber.d(it)
                        }
                        // The TypeToken subclass keeps the generic JsonData<Audio> type that Gson
                        // needs.
                        val type = TextToSpeechType().type
                        try {
                            // 解析结果
                            val data = (Gson().fromJson<JsonData<Audio>>(msg, type)!!)
                            // A 2xx status alone is not success: the payload code must equal
                            // SUCCESS_CODE. A non-2xx status gives 请求失败 without parsing.
                            if (data.code == JsonData.SUCCESS_CODE) {
                                // 请求成功
                                val state: UploadState = UploadSuccess(data)
                                RequestSuccess(data)
                            } else {
                                // 请求失败
                                val state: UploadState = UploadFail(data)
                                // A null msg becomes the text "null".
                                RequestError(message = data.msg.toString())
                            }
                        } catch (e: Exception) {
                            // 数据解析错误
                            Timber.e(e)
                            val state: UploadState = UploadError
                            // Covers malformed JSON and a null result from Gson, which the !!
                            // turns into an exception.
                            RequestError(message = "数据解析错误")
                        }
                    } else {
                        // 请求错误
                        RequestError(message = "请求失败")
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                // 请求错误
                val state: UploadState = UploadError
                // A null exception message shows as "null" after the prefix.
                RequestError(message = "程序错误:" + e.message)
            }
        }
        // Unwraps JsonData so callers get the Audio; a success with null data is an error.
        return when (result) {
            is RequestSuccess -> result.data?.data?.let { RequestSuccess(it) } ?: RequestError(message = "数据解析错误")
            is RequestError -> result
        }
    }

}
