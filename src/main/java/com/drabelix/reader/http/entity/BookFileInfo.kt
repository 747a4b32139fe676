/*
 * Describes one book file by hash, title and MIME type, with its source defaulting to "owner" and
 * no book id.
 */
package com.drabelix.reader.http.entity

import com.drabelix.reader.util.MimeUtils

data class BookFileInfo(
    val fileMd5: String,
    val fileTitle: String,
    var mimeType: MimeUtils.MimeType,
    var fileFrom: String = DEF_FILE_FROM,
    var bookId: Int? = null,
) {
    companion object {
        const val DEF_FILE_FROM = "owner"
    }
}
