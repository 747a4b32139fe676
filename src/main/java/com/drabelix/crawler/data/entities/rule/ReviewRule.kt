package com.drabelix.crawler.data.entities.rule

/**
 * The review rule of a BookSource, stored as JSON in its own column through BookSource.Converters.
 * The crawler engine reads none of its fields, so it declares none; a stored rule reads back empty.
 */
class ReviewRule
