package com.drabelix.reader.util

import android.webkit.URLUtil
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object StringUtils {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /**
     * The input as an http(s) URL, with "http://" put in front when it names no scheme; null when
     * it is not a URL.
     */
    fun toValidUrlOrNull(input: String): String? {
        val text = input.trim()
        if (text.isEmpty()) return null
        val url = if (text.contains("://")) text else "http://$text"
        return url.toHttpUrlOrNull()?.toString()
    }

    /** [len] letters and digits, e.g. an utterance id. */
    fun getRandomString(len: Int): String = (1..len).map { CHARS.random() }.joinToString("")

    /** The file name the URL names (its last path segment, or a guess from it). */
    fun getFileNameByUrl(url: String): String {
        val segment = url.toHttpUrlOrNull()?.pathSegments?.lastOrNull { it.isNotEmpty() }
        return segment ?: URLUtil.guessFileName(url, null, null)
    }
}
