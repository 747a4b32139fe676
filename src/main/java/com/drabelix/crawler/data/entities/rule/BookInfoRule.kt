package com.drabelix.crawler.data.entities.rule

/**
 * The bookinfo rule of a BookSource, stored as JSON in its own column through BookSource.Converters.
 * tocUrl is read from the book page when the table of contents is on a page of its own; without
 * it the book page is the table of contents.
 */
data class BookInfoRule(
    var tocUrl: String? = null
)
