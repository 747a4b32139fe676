package com.drabelix.reader.http.common

import java.io.IOException

/**
 * response may be null, so implementations must handle a missing body. A parse failure is
 * signalled by IOException.
 */
interface ResultStringParser<R> {
    /**
     * parse the returned string to [HttpResult], which will be used to update UI
     * @param sessionId an unique id for each request session
     * @param responseCode http response code
     * @param response the returned response body string
     */
    @Throws(IOException::class)
    fun parse(sessionId: Long, responseCode: Int, response: String?): HttpResult<R>
}
