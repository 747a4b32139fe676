/*
 * Sends blocking HTTP requests through the injected OkHttpClient and wraps each outcome in
 * HttpResult. httpGet, httpPost and httpPostStream build a Request and pass it to executeRequest,
 * which maps non-2xx statuses and thrown exceptions to Error. The string and stream variants then
 * give the body of a Success to a parser and close the response afterwards. Callers of the three
 * raw methods own the Response inside a Success and must close it themselves.
 */
package com.drabelix.reader.http.common

import com.drabelix.reader.http.common.HttpResult.Error
import com.drabelix.reader.http.common.HttpResult.Success
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import timber.log.Timber

class HttpHelper(
    private val httpClient: OkHttpClient,
) {

    fun httpGet(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        headerMap: Map<String, String>? = null,
    ): HttpResult<Response> {
        // The id comes from the millisecond clock, so two calls in the same millisecond share it;
        // it labels log lines and results and is not a unique key.
        val sessionId = System.currentTimeMillis()
        val url: String = UrlUtils.getUrl(baseUrl, subPath, query)
        Timber.d("http get($sessionId): $url")
        val request = Request.Builder()
            .get()
            .url(url)
            .apply {
                // Header names and values with illegal characters make add throw; this runs before
                // executeRequest, so the exception reaches the caller instead of becoming an
                // Error.
                headerMap?.let {
                    val headersBuilder = Headers.Builder()
                    headerMap.forEach {
                        headersBuilder.add(it.key, it.value)
                    }
                    headers(headersBuilder.build())
                }
            }
            .build()
        return executeRequest(request, sessionId)
    }

    fun httpPost(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        jsonBody: String? = null,
        headerMap: Map<String, String>? = null,
    ): HttpResult<Response> {
        val sessionId = System.currentTimeMillis()
        // The query goes in only one place: with no jsonBody, {a=1} becomes a form body a=1 and
        // the URL has no query string, while with a JSON body it is appended to the URL.
        val url: String = if (null == jsonBody) {
            UrlUtils.getUrl(baseUrl, subPath)
        } else {
            UrlUtils.getUrl(baseUrl, subPath, query)
        }
        Timber.d("http post($sessionId): $url")
        val requestBody: RequestBody = if (null == jsonBody) {
            FormBody.Builder().apply {
                query.forEach {
                    add(it.key, it.value)
                }
            }.build()
        } else {
            // The JSON string is encoded as UTF-8, which matches the declared charset.
            jsonBody.toRequestBody("application/json;charset=utf-8".toMediaType())
        }
        val request = Request.Builder()
            .post(requestBody)
            .url(url)
            .apply {
                headerMap?.let {
                    val headersBuilder = Headers.Builder()
                    headerMap.forEach {
                        headersBuilder.add(it.key, it.value)
                    }
                    headers(headersBuilder.build())
                }
            }
            .build()
        return executeRequest(request, sessionId)
    }

    fun httpPostStream(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        requestBody: RequestBody,
        headerMap: Map<String, String>? = null,
    ): HttpResult<Response> {
        val sessionId = System.currentTimeMillis()
        // Unlike httpPost, the query always goes on the URL, because the caller supplies the whole
        // body.
        val url: String = UrlUtils.getUrl(baseUrl, subPath, query)
        Timber.d("http post($sessionId): $url")
        val request = Request.Builder()
            .post(requestBody)
            .url(url)
            .apply {
                headerMap?.let {
                    val headersBuilder = Headers.Builder()
                    headerMap.forEach {
                        headersBuilder.add(it.key, it.value)
                    }
                    headers(headersBuilder.build())
                }
            }
            .build()
        return executeRequest(request, sessionId)
    }

    private fun executeRequest(
        request: Request,
        sessionId: Long,
    ): HttpResult<Response> {
        // It is declared outside the try so that the catch block can close a response that was
        // already returned before a later step threw.
        var response: Response? = null
        return try {
            response = httpClient.newCall(request).execute()
            // Only 2xx statuses count as success; the response stays open here because the
            // handlers below, or the caller, still have to read its body.
            if (response.isSuccessful) {
                val code = response.code
                Success(sessionId, code, response).also {
                    Timber.d("http request($sessionId) succeed.")
                }
            } else {
                val code = response.code
                Error(sessionId, code).also {
                    it.message = "http request($sessionId) error(${it.code})"
                    Timber.d("http request($sessionId) failed(${it.code}).")
                    // The Error keeps no reference to the response, so it is closed at once to
                    // free the connection.
                    response.closeQuietly()
                }
            }
        } catch (e: Exception) {
            // Any thrown exception, such as an IOException from a timeout or a refused connection,
            // is reported with the UNKNOWN code, and the exception is kept in throwable.
            Error(sessionId, Error.UNKNOWN).also {
                it.message = "http request failed: ${e.message}"
                it.throwable = e
                Timber.d("http request($sessionId) failed: ${e.message}")
                response?.closeQuietly()
            }
        }
    }

    /**
     * No headers are sent on this path, because headerMap is not forwarded.
     */
    fun <R> stringHttpGet(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        parser: ResultStringParser<R>,
    ): HttpResult<R> {
        val httpResult = httpGet(baseUrl, subPath, query)
        return handleStringResponse(httpResult, parser)
    }

    fun <R> stringHttpPost(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        jsonBody: String? = null,
        parser: ResultStringParser<R>,
        headerMap: Map<String, String>? = null,
    ): HttpResult<R> {
        val httpResult = httpPost(baseUrl, subPath, query, jsonBody, headerMap)
        return handleStringResponse(httpResult, parser)
    }

    fun <R> stringHttpPostStream(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        requestBody: RequestBody,
        parser: ResultStringParser<R>,
        headerMap: Map<String, String>? = null,
    ): HttpResult<R> {
        val httpResult = httpPostStream(baseUrl, subPath, query, requestBody, headerMap)
        return handleStringResponse(httpResult, parser)
    }

    private fun <R> handleStringResponse(originHttpResult: HttpResult<Response>, parser: ResultStringParser<R>): HttpResult<R> {
        return when (originHttpResult) {
            is Success -> {
                try {
                    // string() reads the whole body into memory, and a null body becomes "". For
                    // example, a body of only "  \n" counts as blank and gives PARSE_ERROR.
                    val body = originHttpResult.data.body?.string() ?: ""
                    if (body.isBlank()) {
                        Error(originHttpResult.sessionId, Error.PARSE_ERROR).also {
                            it.message = "response body is empty"
                        }
                    } else {
                        // The parser builds the final result from the session id, the status code
                        // and the text, so it can still return an Error for a 2xx reply.
                        parser.parse(originHttpResult.sessionId, originHttpResult.data.code, body)
                    }
                } catch (e: Exception) {
                    Error(originHttpResult.sessionId, Error.PARSE_ERROR).also {
                        it.message = "response body parse failed: ${e.message}"
                        it.throwable = e
                    }
                } finally {
                    // The response is closed on every Success path, including when the parser
                    // throws.
                    originHttpResult.data.close()
                }
            }

            is Error -> {
                // An Error is passed through unchanged; it extends HttpResult<Nothing>, so it also
                // fits HttpResult<R>.
                Timber.d(originHttpResult.message)
                originHttpResult.throwable?.printStackTrace()
                originHttpResult
            }
        }
    }

    fun <R> streamHttpGet(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        parser: ResultStreamParser<R>,
    ): HttpResult<R> {
        val httpResult = httpGet(baseUrl, subPath, query)
        return handleStreamResponse(httpResult, parser)
    }

    fun <R> streamHttpPost(
        baseUrl: String,
        subPath: String = "",
        query: Map<String, String> = emptyMap(),
        jsonBody: String? = null,
        parser: ResultStreamParser<R>,
    ): HttpResult<R> {
        // No headerMap is forwarded here, so requests made this way carry no custom headers.
        val httpResult = httpPost(baseUrl, subPath, query, jsonBody)
        return handleStreamResponse(httpResult, parser)
    }

    private fun <R> handleStreamResponse(originHttpResult: HttpResult<Response>, parser: ResultStreamParser<R>): HttpResult<R> {
        return when (originHttpResult) {
            is Success -> {
                try {
                    // The parser must finish reading the stream inside parse, because finally
                    // closes the response right after. OkHttp reports -1 for an unknown length,
                    // and the length is 0 only when the body is null.
                    val stream = originHttpResult.data.body?.byteStream()
                    val length = originHttpResult.data.body?.contentLength() ?: 0L
                    if (null == stream) {
                        Error(originHttpResult.sessionId, Error.PARSE_ERROR).also {
                            it.message = "response body is null"
                        }
                    } else {
                        parser.parse(originHttpResult.data.code, stream, length)
                    }
                } catch (e: Exception) {
                    Error(originHttpResult.sessionId, Error.PARSE_ERROR).also {
                        it.message = "response body parse failed: ${e.message}"
                        it.throwable = e
                    }
                } finally {
                    originHttpResult.data.close()
                }
            }

            is Error -> {
                Timber.d(originHttpResult.message)
                originHttpResult.throwable?.printStackTrace()
                originHttpResult
            }
        }
    }

}
