package com.drabelix.reader.http.common

import java.io.InputStream

/**
 * Stream-based counterpart of ResultStringParser, for bodies read without first becoming a string.
 */
interface ResultStreamParser<R> {
    /**
     * parse a stream to result which will be callbacked to UI.
     * The user should close the [stream] by his/herself
     * @param responseCode response status code
     * @param stream response body stream
     */
    fun parse(responseCode: Int, stream: java.io.InputStream, contentLength: Long): HttpResult<R>
}
