/*
 * Wraps another request body so that uploading it reports percent progress. writeTo routes the
 * inner body's bytes through a counting sink that adds each write's byte count and calls
 * progressListener with currentLength * 100 / totalLength; for example, 500 of 2000 bytes gives
 * 25.0. totalLength starts at 1 and takes the real size only once contentLength() has been called.
 */
package com.drabelix.reader.http.common

import java.io.IOException

import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

import timber.log.Timber

class ProgressRequestBody(private val requestBody: RequestBody) : RequestBody() {
    private var totalLength = 1L
    private var currentLength = 0L

    var progressListener: ((Double) -> Unit)? = null

    override fun contentLength(): Long {
        return try {
            totalLength = requestBody.contentLength()
            totalLength
        } catch (e: IOException) {
            e.printStackTrace()
            -1
        }
    }

    override fun contentType() = requestBody.contentType()

    override fun writeTo(sink: BufferedSink) {
        val countingSink = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                currentLength += byteCount
                Timber.tag("answer-upload").i("write:currentLength=$currentLength,totalLength=$totalLength")
                progressListener?.invoke(currentLength * 100.0 / totalLength)
                super.write(source, byteCount)
            }
        }.buffer()
        requestBody.writeTo(countingSink)
        // Flushing pushes the bytes still held in the buffered wrapper through the counting sink;
        // without it the last chunk would be neither counted nor written.
        countingSink.flush()
    }
}
