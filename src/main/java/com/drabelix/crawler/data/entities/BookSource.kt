/*
 * Holds a book source as one Room row: plain fields map straight to columns, while each crawl-rule
 * object goes through the Converters pair for its type. On insert or update Room calls the
 * matching ...ToString method to turn a rule into JSON text, and on query the stringTo... method
 * rebuilds the object. A rule therefore keeps only what Gson can write and read back.
 */
package com.drabelix.crawler.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.data.entities.rule.BookInfoRule
import com.drabelix.crawler.data.entities.rule.ContentRule
import com.drabelix.crawler.data.entities.rule.ExploreRule
import com.drabelix.crawler.data.entities.rule.ReviewRule
import com.drabelix.crawler.data.entities.rule.SearchRule
import com.drabelix.crawler.data.entities.rule.TocRule
import com.google.gson.Gson

const val TABLE_NAME_BOOK_SOURCES = "book_sources"

/**
 * A book source (site plus crawl rules), keyed by its URL. The constructor order is the column
 * order of BookSourceDao_Impl; every parameter has a default, so `BookSource()` and Gson work.
 */
@Entity(tableName = TABLE_NAME_BOOK_SOURCES)
@TypeConverters(BookSource.Converters::class)
data class BookSource(
    @PrimaryKey
    var bookSourceUrl: String = "",
    var bookSourceName: String = "",
    var bookSourceGroup: String? = null,
    var bookSourceType: Int = 0,
    var bookUrlPattern: String? = null,
    var customOrder: Int = 0,
    var enabled: Boolean = true,
    var enabledExplore: Boolean = true,
    var jsLib: String? = null,
    var enabledCookieJar: Boolean? = null,
    var concurrentRate: String? = null,
    var header: String? = null,
    var loginUrl: String? = null,
    var loginUi: String? = null,
    var loginCheckJs: String? = null,
    var coverDecodeJs: String? = null,
    var bookSourceComment: String? = null,
    var variableComment: String? = null,
    var lastUpdateTime: Long = 0,
    var respondTime: Long = 0,
    var weight: Int = 0,
    var exploreUrl: String? = null,
    var exploreScreen: String? = null,
    var ruleExplore: ExploreRule? = null,
    var searchUrl: String? = null,
    var ruleSearch: SearchRule? = null,
    var ruleBookInfo: BookInfoRule? = null,
    var ruleToc: TocRule? = null,
    var ruleContent: ContentRule? = null,
    var ruleReview: ReviewRule? = null,
    var operate: Operate = Operate(type = OperateType.CREATE)
) {

    /**
     * Each rule is stored as its Gson JSON; a null rule is stored as SQL NULL and read back as null.
     */
    class Converters {

        /**
         * Each call builds a new Gson. ExploreRule declares no fields, so any non-null rule is
         * written as {} and only null becomes SQL NULL.
         */
        @TypeConverter
        fun exploreRuleToString(rule: ExploreRule?): String? = rule?.let { Gson().toJson(it) }

        /**
         * Text that is not valid JSON makes Gson throw a JsonSyntaxException while the row is
         * being read.
         */
        @TypeConverter
        fun stringToExploreRule(json: String?): ExploreRule? = json?.let { Gson().fromJson(it, ExploreRule::class.java) }

        /**
         * Gson leaves null fields out by default, so SearchRule(bookList = "div.item") is stored
         * as {"bookList":"div.item"}.
         */
        @TypeConverter
        fun searchRuleToString(rule: SearchRule?): String? = rule?.let { Gson().toJson(it) }

        /**
         * Keys missing from the stored JSON keep the constructor defaults, which are null for
         * every SearchRule field.
         */
        @TypeConverter
        fun stringToSearchRule(json: String?): SearchRule? = json?.let { Gson().fromJson(it, SearchRule::class.java) }

        @TypeConverter
        fun bookInfoRuleToString(rule: BookInfoRule?): String? = rule?.let { Gson().toJson(it) }

        /**
         * BookInfoRule round-trips only its tocUrl; a stored {} reads back with tocUrl null.
         */
        @TypeConverter
        fun stringToBookInfoRule(json: String?): BookInfoRule? = json?.let { Gson().fromJson(it, BookInfoRule::class.java) }

        @TypeConverter
        fun tocRuleToString(rule: TocRule?): String? = rule?.let { Gson().toJson(it) }

        @TypeConverter
        fun stringToTocRule(json: String?): TocRule? = json?.let { Gson().fromJson(it, TocRule::class.java) }

        @TypeConverter
        fun contentRuleToString(rule: ContentRule?): String? = rule?.let { Gson().toJson(it) }

        @TypeConverter
        fun stringToContentRule(json: String?): ContentRule? = json?.let { Gson().fromJson(it, ContentRule::class.java) }

        @TypeConverter
        fun reviewRuleToString(rule: ReviewRule?): String? = rule?.let { Gson().toJson(it) }

        /**
         * As with ExploreRule, a stored ReviewRule is {} and comes back as a new instance with
         * nothing in it.
         */
        @TypeConverter
        fun stringToReviewRule(json: String?): ReviewRule? = json?.let { Gson().fromJson(it, ReviewRule::class.java) }
    }
}
