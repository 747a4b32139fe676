/*
 * Holds the payload of a successful file request, which may be null.
 */
package com.drabelix.reader.sync.syncBaidu.file

class FileRequesterResultSuccess<out T>(
    val data: T? = null,
) : FileRequesterResult<T>()
