/*
 * Stores a breakpoint for a resource file; id defaults to null, and state marks where it stopped.
 */
package com.drabelix.reader.db.model

/**
 * 断点
 */
const val TABLE_NAME_BREAK_POINT = "break_point"

data class BreakPoint(
    var id: Long? = null,
    var resId: Int,
    var filePath: String,

    /***
     * 例如：哪一章...
     */
    var state: String
)
