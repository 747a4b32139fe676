/*
 * Links a book MD5 to an optional md file path and sync operation.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate

const val TABLE_NAME_MD = "md"

data class Md(
    var bookMD5: String,
    var mdFilePath: String? = null,
    var operate: Operate
)
