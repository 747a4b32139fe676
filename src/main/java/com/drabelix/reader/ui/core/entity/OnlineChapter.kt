/*
 * Holds one chapter of an online novel or comic and renders it as a standalone XHTML jsoup
 * Document with a UTF-8 content-type meta tag. Fill onlineParagraphs through setParagraphs before
 * rendering, since both builders read that list. The novel builder writes each entry as a p
 * element, and the comic builder uses each entry as an image src, both after an h2 holding the
 * title.
 */
package com.drabelix.reader.ui.core.entity

import org.jsoup.nodes.Document

data class OnlineChapter(
    val url: String,
    val title: String,
    var content: String = "",
    var index: Int = 0,
    val bookId: Int = -1
) {
    var isSelected = false
    var onlineParagraphs: List<String> = emptyList()

    fun setParagraphs(list: List<String>) {
        // Each entry is trimmed once here, so the renderers get text without surrounding
        // whitespace; an entry of only spaces becomes empty.
        onlineParagraphs = list.map { it.trim() }
    }

    fun getNovelHtmlDocument(): Document {
        return Document("").apply {
            val html = appendElement("html").attr("xmlns", "http://www.w3.org/1999/xhtml")
            html.appendElement("head")
                .appendElement("meta")
                .attr("http-equiv", "Content-Type")
                .attr("content", "text/html; charset=${Charsets.UTF_8}")
            html.appendElement("body")
            // The title is appended first, so it comes before every paragraph or image.
            body().appendElement("h2").addClass("daan-h").addClass("daan-h2").text(title)
            onlineParagraphs.forEach {
                body().appendElement("p").addClass("daan-p").text(it)
            }
        }
    }

    fun getComicHtmlDocument(): Document {
        return Document("").apply {
            val html = appendElement("html").attr("xmlns", "http://www.w3.org/1999/xhtml")
            html.appendElement("head")
                .appendElement("meta")
                .attr("http-equiv", "Content-Type")
                .attr("content", "text/html; charset=${Charsets.UTF_8}")
            html.appendElement("body")
            body().appendElement("h2").addClass("daan-h").addClass("daan-h2").text(title)
            onlineParagraphs.forEach {
                // Apart from trimming, each entry becomes the image URL as given.
                body().appendElement("img").addClass("daan-img-comic").attr("src", it)
            }
        }
    }
}
