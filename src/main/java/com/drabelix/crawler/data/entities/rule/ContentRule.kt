package com.drabelix.crawler.data.entities.rule

/**
 * The content rule of a BookSource, stored as JSON in its own column through BookSource.Converters.
 * content is read from a chapter page; each value it yields is one paragraph.
 */
data class ContentRule(
    var content: String? = null
)
