/*
 * Reports a Uri's length in bytes: for content Uris from the provider's size column, for file Uris
 * from the file on disk, and -1 for any other scheme.
 */
package com.drabelix.base.ktx

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * 获取文件长度
 * @return 文件长度
 *
 */
fun Uri.getFileLength(context: Context): Long {
    // -1 is also what comes back when the query yields no cursor, no row, or a null size.
    var result = -1L
    when (scheme) {
        // Uri 是content
        ContentResolver.SCHEME_CONTENT -> {
            val cursor = context.contentResolver.query(this, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                    if (!it.isNull(sizeIndex)) {
                        result = it.getLong(sizeIndex)
                    }
                }
            }

        }
        // Uri 是file
        ContentResolver.SCHEME_FILE -> {
            val path = this.path
            if (path != null) {
                val file = File(path)
                // File.length() gives 0 for a missing file, so 0 does not prove an empty file.
                result = file.length()
            }
        }
    }
    return result
}
