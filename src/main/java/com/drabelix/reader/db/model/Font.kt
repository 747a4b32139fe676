/*
 * A font file record with family, style, weight and sync operation, whose Typeface is loaded from
 * disk on first read and then cached.
 */
package com.drabelix.reader.db.model

import android.graphics.Typeface
import com.drabelix.base.sync.Operate
import com.drabelix.reader.config.FileConfig
import timber.log.Timber

const val TABLE_NAME_FONT = "font"

data class Font(
    var fileMD5: String,              // 字体文件 md5 值
    var fontFilePath: String,         // 相对于字体存储文件的路径
    var fontFamily: String,           // 字体家族
    var fontStyle: Int,               // 字体风格
    var fontWeight: Int = DEFAULT_FONT_WEIGHT,   // 字体粗细默认400
    var operate: Operate
) {
    companion object {
        const val DEFAULT_FONT_WEIGHT = 400 //字体粗细默认400
    }

    // 懒加载的字体缓存，不参与序列化
    @Transient
    private var typeface: Typeface? = null
    val fontTypeface: Typeface?
        get() {
            // A failed load leaves the cache null, so the next read tries the file again.
            if (typeface == null) {
                try {
                    // The relative path is appended to the files directory as is, with no
                    // separator added.
                    typeface = Typeface.createFromFile(FileConfig.filesDir + fontFilePath)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            return typeface
        }
}
