/*
 * Streams a fixed byte range of a file as an OkHttp request body, so one file can be sent in
 * parts. The declared length is both the reported content length and the cap on bytes written.
 * writeTo opens the file on each call, seeks to start and copies in 8 KiB chunks.
 */
package com.drabelix.reader.http.common

import java.io.File
import java.io.RandomAccessFile
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class FilePartRequestBody(
    private val contentType: MediaType,
    private val file: File,
    private val start: Long,
    private val length: Long
) : RequestBody() {

    override fun contentType(): MediaType = contentType

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        // A fresh RandomAccessFile per call, closed by use, lets writeTo be called more than once,
        // each time starting again from start.
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(start)
            val buffer = ByteArray(8192)
            var readBytes: Int
            // With length 20000, reads of 8192, 8192 and 3616 bytes are made; then the zero-byte
            // read returns 0, the total check fails and the loop ends. A -1 at end of file also
            // stops it.
            var totalBytesRead = 0
            // Read at most the bytes still missing from this part
            while (raf.read(
                    buffer,
                    0,
                    if (length - totalBytesRead < buffer.size) (length - totalBytesRead).toInt() else buffer.size
                )
                    .also { readBytes = it } >= 0 && totalBytesRead < length
            ) {
                sink.write(buffer, 0, readBytes)
                totalBytesRead += readBytes
            }
        }
    }
}
