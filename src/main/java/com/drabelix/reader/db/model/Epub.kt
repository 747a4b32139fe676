/*
 * Per-book settings keyed by bookMD5: optional EPUB path, CSS ids (default [0]), font size and
 * sync Operate.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate

/**
 * 书籍
 */
const val TABLE_NAME_EPUB = "epub"

data class Epub(
    var bookMD5: String,
    var epubFilePath: String? = null,
    var cssIds: List<Long> = listOf(0L),
    var fontSize: Int = DEFAULT_FONT_SIZE,
    var operate: Operate
) {
    /**
     * fontSize bounds are 1 to 72, with a default of 20.
     */
    companion object {
        const val DEFAULT_FONT_SIZE = 20
        const val MAX_FONT_SIZE = 72
        const val MIN_FONT_SIZE = 1
    }
}
