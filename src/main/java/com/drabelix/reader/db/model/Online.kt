/*
 * An online book record holding source prefix, stored file path, reading font size, novel or comic
 * type and sync operation.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate
import com.drabelix.reader.ui.core.entity.OnlineBook

const val TABLE_NAME_ONLINE = "online"

data class Online(
    var bookMD5: String,
    var prefix: String,                   // 源id 网站对应的id
    var onlineFilePath: String,           // 相对于在线小说存储文件的路径
    var fontSize: Int = DEFAULT_FONT_SIZE,// 小说阅读字号，默认20
    var type: Int = TYPE_NOVEL,           // 0 小说，1 漫画
    var operate: Operate
) {
    companion object {
        const val TYPE_NOVEL = 0
        const val TYPE_COMIC = 1

        /**
         * Font size limits; the default of 20 lies inside 1 to 72.
         */
        const val MIN_FONT_SIZE = 1
        const val DEFAULT_FONT_SIZE = 20
        const val MAX_FONT_SIZE = 72
    }

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var onlineBook: OnlineBook? = null
}
