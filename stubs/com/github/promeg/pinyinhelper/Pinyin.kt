// Stand-in for TinyPinyin's com.github.promeg.pinyinhelper.Pinyin (tinypinyin is not served):
// toPinyin gives a Chinese character's pinyin in capitals without tone marks ("中" -> "ZHONG"),
// through the Han-Latin transliterator of the platform's ICU (Android 10+); any other character,
// or a platform without it, gives the character itself.
package com.github.promeg.pinyinhelper

import android.icu.text.Transliterator
import android.os.Build

object Pinyin {
    private val hanToLatin: Transliterator? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper")
        } else {
            null
        }
    }

    private fun isChinese(c: Char): Boolean = Character.UnicodeScript.of(c.code) == Character.UnicodeScript.HAN

    fun toPinyin(c: Char): String {
        if (!isChinese(c)) return c.toString()
        return hanToLatin?.transliterate(c.toString())?.trim() ?: c.toString()
    }
}
