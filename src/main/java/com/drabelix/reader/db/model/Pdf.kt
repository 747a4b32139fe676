/*
 * Links a book MD5 to an optional PDF file path and sync operation.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate

const val TABLE_NAME_PDF = "pdf"

data class Pdf(
    var bookMD5: String,
    var pdfFilePath: String? = null,
    var operate: Operate
)
