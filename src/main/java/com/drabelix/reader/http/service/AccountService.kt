/*
 * Calls the backend's account endpoints. Each public suspend function builds a URL from baseUrl,
 * gathers its arguments into a parameter map and hands it to requestJson. requestJson checks
 * connectivity, adds app-version headers, runs the call synchronously on the shared OkHttp client
 * and decodes the JSON envelope. Every public function then unwraps the envelope's data field and
 * turns a missing payload into the same parse-error result. Callers therefore see either
 * RequestSuccess with the typed value or RequestError with a message.
 */
package com.drabelix.reader.http.service

import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.db.model.Account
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
import com.google.gson.reflect.TypeToken

import java.io.File

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

import timber.log.Timber

class AccountService : Service() {

    /**
     * Sends the request, logs the response in chunks of 300 characters and parses it as [JsonData].
     * A response with code 0 is a success, any other code is an error carrying the server message.
     */
    private inline fun <reified T> requestJson(
        url: String,
        queryParams: Map<String, String> = hashMapOf(),
        params: Map<String, String> = hashMapOf(),
        fileParams: Map<String, File> = hashMapOf(),
        onState: (UploadState) -> Unit = {}
    ): RequestResult<JsonData<T>> {
        // This check runs before anything else, so with no network no request is built and onState
        // is never called.
        if (!NetworkUtils.isNetworkAvailable()) {
            return RequestError(message = "请检查网络是否可用")
        }
        // The !! makes a malformed url throw here, outside the try block below, so it reaches the
        // caller as an exception rather than as a RequestError.
        val urlBuilder = url.toHttpUrlOrNull()!!.newBuilder()
        // addQueryParameter encodes each key and value, so a phone number arrives as
        // ?phoneNumber=<encoded value>.
        for ((key, value) in queryParams) {
            urlBuilder.addQueryParameter(key, value)
        }
        val requestBuilder = Request.Builder().url(urlBuilder.build().toUrl())
        // These values come from the installed package info and are sent on every account request,
        // whether or not it has a body.
        requestBuilder.addHeaders(
            hashMapOf(
                "packageName" to AppUtils.packageInfo.packageName,
                "versionCode" to AppUtils.packageInfo.versionCode.toString(),
                "versionName" to AppUtils.packageInfo.versionName,
                "firstInstallTime" to AppUtils.packageInfo.firstInstallTime.toString(),
                "lastUpdateTime" to AppUtils.packageInfo.lastUpdateTime.toString()
            )
        )
        // When getRequestBody yields null the builder keeps OkHttp's default GET. Otherwise the
        // body is wrapped in ProgressRequestBody with a no-op listener and the request becomes a
        // POST.
        val requestBody = Service.getRequestBody(params, fileParams)
        if (requestBody != null) {
            val body = ProgressRequestBody(requestBody)
            body.progressListener = {}
            requestBuilder.post(body)
        }
        val request = requestBuilder.build()
        try {
            // UploadStart fires only once the request is fully built. execute() blocks the calling
            // thread, so each suspend caller holds its thread for the whole call.
            onState(UploadStart)
            // use closes the response on every path out of the block. Because use is inline, the
            // returns inside the lambda leave requestJson itself.
            OkHttpUtils.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // isSuccessful covers HTTP codes 200 to 299. Any other status ends here before
                    // the body is read.
                    return RequestError(message = "请求失败")
                }
                // The body can be read only once, so the same string is used both for logging and
                // for parsing. A 650-character body is logged as chunks of 300, 300 and 50.
                val responseData = response.body?.string()
                responseData?.chunked(300)?.forEach { Timber.d(it) }
                // The reified T lets TypeToken capture the concrete JsonData<Account>,
                // JsonData<String> or JsonData<Boolean>, so Gson builds the nested data as that
                // type instead of a generic map.
                val type = object : TypeToken<JsonData<T>>() {}.type
                try {
                    // For a null or empty body, Gson returns null, which fails the non-null
                    // declaration and is caught below as a parse error.
                    val data: JsonData<T> = Gson().fromJson(responseData, type)
                    if (data.code == JsonData.SUCCESS_CODE) {
                        onState(UploadSuccess(data))
                        return RequestSuccess(data)
                    }
                    onState(UploadFail(data))
                    // If the server sent no msg, toString() yields the text "null" as the error
                    // message.
                    return RequestError(message = data.msg.toString())
                } catch (e: Exception) {
                    Timber.e(e)
                    onState(UploadError)
                    return RequestError(message = "数据解析错误")
                }
            }
        } catch (e: Exception) {
            // This outer catch handles failures from execute() and from reading the body, such as
            // timeouts or dropped connections. The exception message is appended to the returned
            // text.
            Timber.e(e)
            onState(UploadError)
            return RequestError(message = "程序错误:" + e.message)
        }
    }

    /**
     * This is the only call that fills params and fileParams, so the id and the image file go in
     * the request body rather than the query string.
     */
    suspend fun updateAvatar(id: String, file: File): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/update/avatar"

        Timber.d("上传头像: url = $url")


        val params = hashMapOf(
                "id" to id)

        val fileParams = hashMapOf(
                "file" to file)

        return when (val result = requestJson<Account>(url, params = params, fileParams = fileParams)) {
            is RequestSuccess -> {
                // A success envelope whose data field is absent is reported as the same parse
                // error as malformed JSON.
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }



    suspend fun updateNickName(id: String, nickName:String): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/update/nickName"

        Timber.d("修改昵称: url = $url")

        val params = hashMapOf(
            "id" to id,
            "nickName" to nickName)

        return when (val result = requestJson<Account>(url, params = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }




    suspend fun getVerificationCode(phoneNumber: String): RequestResult<String> {
        val url = baseUrl + "/api/v1/account/pub/verificationCode"

        Timber.d("请求手机验证码: url = $url")

        val params = hashMapOf(
            "phoneNumber" to phoneNumber)

        // The phone number is sent as a query parameter, and the envelope's data is returned as
        // the plain string.
        return when (val result = requestJson<String>(url, queryParams = params)) {
            is RequestSuccess -> {
                val verificationCode = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(verificationCode)
            }
            is RequestError -> result
        }
    }




    suspend fun loginByPhone(phoneNumber: String, password: String?, verificationCode: String?): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/login/phone"

        Timber.d("手机号登录: url = $url")

        val params = hashMapOf(
            "phoneNumber" to phoneNumber)

         // A null password or verificationCode is left out of the query. Passing password = null
         // therefore sends only phoneNumber and verificationCode.
         if (password!=null){
             params["password"] = password
         }

        if (verificationCode!=null){
            params["verificationCode"] = verificationCode
        }

        return when (val result = requestJson<Account>(url, queryParams = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }




    suspend fun bindPhone(id:String,phoneNumber: String, verificationCode: String): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/bind/phone"

        Timber.d("手机号绑定: url = $url")

        val params = hashMapOf(
            "id" to id,
            "phoneNumber" to phoneNumber,
            "verificationCode" to verificationCode)


        // All three values, including the verification code, travel in the URL query.
        return when (val result = requestJson<Account>(url, queryParams = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }






    suspend fun logByQQ(openId: String,accessToken: String): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/login/qq"

        Timber.d("QQ登录: url = $url")

        val params = hashMapOf(
            "openId" to openId,
            "accessToken" to accessToken)

        // openId and accessToken are both placed in the URL query string.
        return when (val result = requestJson<Account>(url, queryParams = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }





    suspend fun bindQQ(id:String,openId: String): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/bind/qq"

        Timber.d("QQ绑定: url = $url")

        val params = hashMapOf(
            "id" to id,
            "openId" to openId)


        // Only id and openId are sent; unlike logByQQ, no access token is included.
        return when (val result = requestJson<Account>(url, queryParams = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }






    suspend fun logByWechat(openId: String,accessToken: String): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/login/wechat"

        Timber.d("微信登录: url = $url")

        val params = hashMapOf(
            "openId" to openId,
            "accessToken" to accessToken)

        // The request has the same shape as logByQQ; only the endpoint path differs.
        return when (val result = requestJson<Account>(url, queryParams = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }





    suspend fun bindWechat(id:String,openId: String): RequestResult<Account> {
        val url = baseUrl + "/api/v1/account/pub/bind/wechat"

        Timber.d("微信绑定: url = $url")

        val params = hashMapOf(
            "id" to id,
            "openId" to openId)


        // The request has the same shape as bindQQ and returns the updated Account from the
        // envelope.
        return when (val result = requestJson<Account>(url, queryParams = params)) {
            is RequestSuccess -> {
                val account = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(account)
            }
            is RequestError -> result
        }
    }






    suspend fun eliminate(id: String): RequestResult<Boolean> {
        val url = baseUrl + "/api/v1/account/pub/eliminate"

        Timber.d("注销账户: url = $url")

        val params = hashMapOf(
            "id" to id)

        return when (val result = requestJson<Boolean>(url, queryParams = params)) {
            is RequestSuccess -> {
                // A server answer of false still becomes RequestSuccess(false). Only a missing
                // data field turns into an error.
                val eliminated = result.data?.data ?: return RequestError(message = "数据解析错误")
                RequestSuccess(eliminated)
            }
            is RequestError -> result
        }
    }
}
