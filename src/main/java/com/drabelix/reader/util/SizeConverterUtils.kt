/*
 * Formats a byte count with one decimal in binary units, and returns 0 B for zero or negative
 * sizes.
 */
package com.drabelix.reader.util

import kotlin.math.log10
import kotlin.math.pow

object SizeConverterUtils {

    /**
     * 自动转换为[B,KB,MB,GB...]
     */
    fun trimConvert(size: Long): String {
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // For 1536, log base 1024 is about 1.06, so the group is 1 and the result is 1.5 KB.
        val digitGroup = (log10(size.toDouble()) / log10(1024.0)).toInt()
        // 保留一位小数
        return String.format("%.1f %s", size.toDouble() / 1024.0.pow(digitGroup.toDouble()), units[digitGroup])
    }
}
