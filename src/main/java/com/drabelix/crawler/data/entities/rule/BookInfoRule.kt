package com.drabelix.crawler.data.entities.rule

/**
 * The bookinfo rule of a BookSource, stored as JSON in its own column through BookSource.Converters.
 * No code reads its fields yet; the crawler engine will.
 */
class BookInfoRule
