/*
 * Provides stream, reader and file copy helpers. The copyAndClose variants close both ends once
 * copying ends, even on failure. The stream version of appreciableCopyTo leaves its streams open,
 * reports progress after each buffer and stops when its Interrupter is flagged. The File version
 * checks and prepares the target, then opens both streams, takes the total from available() and
 * closes the streams after the copy.
 */
package com.drabelix.base.ktx

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import java.nio.charset.Charset

/**
 * This is the starting capacity for toByteArray(size) when size is zero or negative; the buffer
 * still grows as needed.
 */
private const val DEFAULT_BUFFER_SIZE: Int = 1024
private const val IO_COPY_BUFFER_SIZE: Int = 4096
/***
 * 输入流转 byte数组
 */
fun InputStream.toByteArray(): ByteArray = this.use { it.readBytes() }

/***
 * 输入流转 byte数组
 * @param size 默认1024
 */
fun InputStream.toByteArray(size: Int = 0): ByteArray? {
    // An OutOfMemoryError while buffering yields null instead of propagating, and this input
    // stream is left open.
    return try {
        ByteArrayOutputStream(if (size > 0) size else DEFAULT_BUFFER_SIZE).use {
            this.copyTo(it)
            it.toByteArray()
        }
    } catch (e: OutOfMemoryError) {
        null
    }
}

/**
 * Reads into the buffer until read returns -1, writes each chunk and returns the total byte count.
 */
fun InputStream.copyAndClose(outputStream: OutputStream, bufferSize: Int = IO_COPY_BUFFER_SIZE): Long {
    var bytesCopied: Long = 0
    this.use { input ->
        outputStream.use { output ->
            val buffer = ByteArray(bufferSize)

            while (true) {
                val read: Int = input.read(buffer)
                if (read == -1) {
                    break
                }

                output.write(buffer, 0, read)
                bytesCopied = bytesCopied + read.toLong()
            }
        }

        return bytesCopied
    }
}

/**
 * Closes both the reader and the writer, and returns the number of characters copied.
 */
fun Reader.copyAndClose(outputWriter: Writer): Long {
    this.use { reader ->
        outputWriter.use { writer ->
            return reader.copyTo(writer)
        }
    }
}

/**
 * Holds all of the text in memory before encoding it; an unknown encoding name throws only after
 * the reader has already been closed.
 */
fun Reader.toByteArray(encoding: String): ByteArray {
    val writer = StringWriter()
    this.copyAndClose(writer)
    return writer.toString().toByteArray(Charset.forName(encoding))
}

fun InputStream.appreciableCopyTo(
    out: OutputStream,
    bufferSize: Int = 8192,
    interrupter: Interrupter = Interrupter(),
    size: Long = -1,
    progressCallback: ((Float, Long, Long) -> Unit)? = null
): Long {
    var bytesCopied: Long = 0
    // When size is -1 the total comes from available(); any total of 0 or less makes the reported
    // fraction 0f.
    val mSize = if (size == -1L) this.available().toLong() else size
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // Once isInterrupted is true, the loop ends before the next write and returns the partial byte
    // count.
    while (bytes >= 0 && !interrupter.isInterrupted) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        // The callback receives the fraction, the bytes copied and the total; for example, 4096 of
        // 16384 bytes gives 0.25f.
        progressCallback?.invoke(if (mSize > 0) 1f * bytesCopied / mSize else 0f, bytesCopied, mSize)
        bytes = read(buffer)
    }
    return bytesCopied
}

/**
 * For a directory, only the target directory is created and no contents are copied.
 */
fun File.appreciableCopyTo(
    target: File, overwrite: Boolean = false, bufferSize: Int = 8192,
    interrupter: Interrupter = Interrupter(),
    progressCallback: ((Float, Long, Long) -> Unit)? = null
): File {
    if (!this.exists()) {
        throw NoSuchFileException(this, null, "The source file doesn't exist.")
    } else if (target.exists()) {
        // With overwrite, an existing target is deleted first, and a failed delete throws rather
        // than writing over it.
        if (!overwrite) {
            throw FileAlreadyExistsException(this, target, "The destination file already exists.")
        } else if (!target.delete()) {
            throw FileAlreadyExistsException(
                this,
                target,
                "Tried to overwrite the destination, but failed to delete it."
            )
        }
    }

    if (this.isDirectory) {
        if (!target.mkdirs()) throw FileSystemException(
            this,
            target,
            "Failed to create target directory."
        )
    } else {
        target.parentFile?.mkdirs()
        val input = this.inputStream()
        // The available() value of the freshly opened stream becomes the total used for the
        // progress fractions.
        val size = input.available().toLong();

        input.use { fileInputStream: FileInputStream ->
            FileOutputStream(target).use { fileOutputStream: FileOutputStream ->
                fileInputStream.appreciableCopyTo(
                    fileOutputStream,
                    bufferSize,
                    interrupter,
                    size,
                    progressCallback
                )
            }
        }
    }

    // The target is returned even after an interrupted copy, so it may hold only part of the
    // source.
    return target
}
