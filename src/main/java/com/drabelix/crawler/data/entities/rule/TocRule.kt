package com.drabelix.crawler.data.entities.rule

/**
 * The toc rule of a BookSource, stored as JSON in its own column through BookSource.Converters.
 * chapterList selects one node per chapter on the table-of-contents page; chapterName and
 * chapterUrl are read from that node.
 */
data class TocRule(
    var chapterList: String? = null,
    var chapterName: String? = null,
    var chapterUrl: String? = null
)
