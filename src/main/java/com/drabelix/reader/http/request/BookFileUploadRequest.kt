/*
 * Groups the file metadata to upload with string-keyed maps of book files and cover images.
 */
package com.drabelix.reader.http.request

import com.drabelix.reader.http.entity.BookFileInfo
import java.io.File
import java.util.HashMap

data class BookFileUploadRequest(
    val bookFileInfoList: List<BookFileInfo>,
    val files: HashMap<String, File>,
    val covers: HashMap<String, File>
)
