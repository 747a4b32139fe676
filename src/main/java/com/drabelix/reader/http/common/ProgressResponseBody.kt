/*
 * Wraps a response body so that reading it reports percent progress. source() hands out one
 * buffered source over a forwarding source, whose read adds each returned byte count and calls
 * progressListener with the running percentage.
 */
package com.drabelix.reader.http.common

import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(private val responseBody: ResponseBody) : ResponseBody() {
    var progressListener: ((progress: Double) -> Unit)? = null

    /**
     * This is lazy so that every source() call shares one wrapped stream and one byte counter.
     */
    private val bufferedSource: BufferedSource by lazy {
        getWrappedSource(responseBody.source()).buffer()
    }

    override fun contentType() = responseBody.contentType()

    override fun contentLength() = responseBody.contentLength()

    override fun source(): BufferedSource = bufferedSource

    private fun getWrappedSource(source: Source) = object : ForwardingSource(source) {
        private val contentLength by lazy { contentLength() }
        private var bytesRead = 0L

        override fun read(sink: Buffer, byteCount: Long): Long {
            val readNow = super.read(sink, byteCount)
            if (readNow != -1L) {
                bytesRead += readNow
            }
            // An unknown or zero length (-1 or 0) reports 0.0, and 1000 of 4000 bytes gives 25.0;
            // at end of stream read returns -1 and the last value is reported again.
            val progress = if (contentLength > 0) bytesRead * 100.0 / contentLength else 0.0
            progressListener?.invoke(progress)
            return readNow
        }
    }
}
