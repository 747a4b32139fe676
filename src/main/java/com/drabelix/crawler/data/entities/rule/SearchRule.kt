package com.drabelix.crawler.data.entities.rule

/**
 * The search rule of a BookSource, stored as JSON in its own column through BookSource.Converters.
 * bookList selects one node per result on the search page; each other field is read from that
 * node (syntax: docs/crawler-rules.md).
 */
data class SearchRule(
    var bookList: String? = null,
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var coverUrl: String? = null,
    var lastChapter: String? = null,
    var bookUrl: String? = null
)
