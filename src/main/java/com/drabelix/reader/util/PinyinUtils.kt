/*
 * Converts only the first character to pinyin; an empty string throws NoSuchElementException.
 */
package com.drabelix.reader.util

import com.github.promeg.pinyinhelper.Pinyin

object PinyinUtils {

    /**
     * 获取字符串首个字符的拼音
     */
    fun getFirstLetter(chinese: String): String {
        return Pinyin.toPinyin(chinese.first())
    }
}
