/*
 * Describes one downloadable format of a Gutenberg book and derives its display label, file name,
 * absolute URL and size text. The MIME type supplies the file suffix for both the download name
 * and the download check.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import com.drabelix.reader.db.model.Book
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.SizeConverterUtils

import java.io.Serializable

data class GutenbergFile(
    val name: String,
    val title: String,
    val downloadHref: String, //下载地址
    val mimeType: String,
    val size: Long = -1L
) : Serializable {
    companion object {
        const val unknownSize = -1L
        const val titleTypeDownload = "Download"
    }

    /**
     * Known English format names map to Chinese labels; any other name passes through unchanged.
     */
    val nameByChinese: String
        get() {
            return when (name) {
                "older Kindles" -> "早期kindle(mobi、awz、awz3)"
                "Kindle" -> "Kindle(mobi)"
                "EPUB (older E-readers)" -> "epub(2.0/3.0)"
                "EPUB3 (E-readers incl. Send-to-Kindle)" -> "epub(3.0)"
                "EPUB (no images, older E-readers)" -> "epub(去图片版)"
                else -> {
                    name
                }
            }
        }

    fun getDownloadName(): String {
        val suffixByMine = MimeUtils.MimeType.getSuffixByMine(mimeType)
        return "$name.$suffixByMine"
    }

    fun getDownloadUrl(): String {
        return "${GutenbergUtils.baseUrl}$downloadHref"
    }

    /**
     * Needs both a book type keyed by "." plus the MIME suffix and a title equal to "Download" in
     * any case.
     */
    fun canDownload() =
        Book.BookType.getDataByKey(".${MimeUtils.MimeType.getSuffixByMine(mimeType)}") != null
                && title.equals(titleTypeDownload, ignoreCase = true)

    fun getConverterSize(): String {
        return SizeConverterUtils.trimConvert(size)
    }


}
