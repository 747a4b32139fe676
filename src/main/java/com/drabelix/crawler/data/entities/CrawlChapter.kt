package com.drabelix.crawler.data.entities

import org.jsoup.nodes.Document

/**
 * One chapter of a CrawlBook's table of contents. Not stored; its paragraphs are filled once the
 * content is fetched.
 */
data class CrawlChapter(
    val url: String = "",
    val title: String = "",
    var index: Int = 0
) {
    var isSelected = false
    var crawlParagraphs: List<String> = emptyList()

    /**
     * Each paragraph is trimmed as it is set.
     */
    var paragraphs: List<String>
        get() = crawlParagraphs
        set(value) {
            crawlParagraphs = value.map { it.trim() }
        }

    /**
     * The title in an h2, then one p per paragraph, built fresh on each read.
     */
    val htmlDocument: Document
        get() = Document("").apply {
            val html = appendElement("html").attr("xmlns", "http://www.w3.org/1999/xhtml")
            html.appendElement("head")
                .appendElement("meta")
                .attr("http-equiv", "Content-Type")
                .attr("content", "text/html; charset=${Charsets.UTF_8}")
            html.appendElement("body")
            body().appendElement("h2").addClass("daan-h").addClass("daan-h2").text(title)
            crawlParagraphs.forEach {
                body().appendElement("p").addClass("daan-p").text(it)
            }
        }
}
