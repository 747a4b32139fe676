package com.drabelix.crawler.utils

import android.icu.text.Transliterator

/**
 * Simplified/Traditional Chinese conversion, done by the platform's ICU transliterator.
 */
object ChineseUtils {

    private val simplifiedToTraditional: Transliterator by lazy {
        Transliterator.getInstance("Simplified-Traditional")
    }

    /** Simplified to Traditional; text with no Chinese in it comes back unchanged. */
    fun s2t(content: String): String = simplifiedToTraditional.transliterate(content)
}
