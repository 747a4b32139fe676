package com.drabelix.crawler.data.entities

/**
 * One search result from a BookSource (origin = the source's URL). Not stored; it becomes a
 * CrawlBook when opened.
 */
data class SearchBook(
    var bookUrl: String = "",
    var origin: String = "",
    var name: String = "",
    var author: String = "",
    var coverUrl: String? = null,
    var intro: String? = null,
    var latestChapterTitle: String? = null
) {
    fun toCrawlBook(): CrawlBook = CrawlBook(
        bookUrl = bookUrl,
        origin = origin,
        name = name,
        author = author,
        coverUrl = coverUrl,
        intro = intro,
        latestChapterTitle = latestChapterTitle
    )
}
