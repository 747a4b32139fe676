/*
 * Models one Project Gutenberg book as mutable text fields plus its downloadable files, and
 * implements Serializable so the whole entry, files included, can be serialized together. Helpers
 * derive a cover image source and a numeric download count from the raw text.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import com.drabelix.reader.R

import java.io.Serializable

data class Gutenberg(
    var detailHref: String,
    var coverSrc: String? = null,
    var title: String = "",
    var subtitle: String = "",
    var extra: String = "", //Downloads?
    var authorInfo: String = "",
    var authorHref: String = "", //作者主页
    var language: String = "", //语言
    var originalPublication: String = "", //原始出版
    var credits: String = "", //提供
    var eBookNo: String = "", //电子书编号
    var releaseDate: String = "", //发行数据
    var gutenbergFiles: List<GutenbergFile> = arrayListOf()
) : Serializable {


    /**
     * Returns a drawable id when no cover path exists, otherwise a URL string with every "small"
     * replaced by "medium", e.g. "/x.small.jpg" becomes baseUrl + "/x.medium.jpg".
     */
    fun getCoverUrl(): Any {
        return if (coverSrc == null)
            R.drawable.book_error
        else GutenbergUtils.baseUrl + coverSrc?.replace("small", "medium")
    }

    /**
     * Removes "downloads" and parses the rest, so "1234 downloads" gives 1234; "1,234 downloads"
     * or empty text fails and yields null.
     */
    fun getDownloadCount(): Int? {
        try {
            val text = extra.replace("downloads", "").trim()
            return text.toInt()
        } catch (e: Exception) {

        }
        return null
    }

    override fun toString(): String {
        return "Gutenberg(detailHref='$detailHref', coverSrc=$coverSrc, title='$title', subtitle='$subtitle', " +
                "extra='$extra', authorInfo='$authorInfo', authorHref='$authorHref', language='$language', " +
                "originalPublication='$originalPublication', credits='$credits', eBookNo='$eBookNo', " +
                "releaseDate='$releaseDate', gutenbergFiles=$gutenbergFiles)"
    }


}
