package com.drabelix.crawler.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.util.Md5Utils
import com.google.gson.Gson

const val TABLE_NAME_CRAWL_BOOK = "crawl_book"

/**
 * A book found through a BookSource (origin = the source's URL), keyed by its URL. The
 * constructor order is the column order of CrawlBookDao_Impl; every parameter has a default, so
 * `CrawlBook()` and Gson work.
 */
@Entity(tableName = TABLE_NAME_CRAWL_BOOK)
@TypeConverters(CrawlBook.Converters::class)
data class CrawlBook(
    @PrimaryKey
    var bookUrl: String = "",
    var tocUrl: String = "",
    var origin: String = "",
    var originName: String = "",
    var name: String = "",
    var author: String = "",
    var kind: String? = null,
    var customTag: String? = null,
    var coverUrl: String? = null,
    var customCoverUrl: String? = null,
    var intro: String? = null,
    var customIntro: String? = null,
    var charset: String? = null,
    var type: Int = 0,
    var group: Long = 0,
    var latestChapterTitle: String? = null,
    var latestChapterTime: Long = 0,
    var lastCheckTime: Long = 0,
    var lastCheckCount: Int = 0,
    var totalChapterNum: Int = 0,
    var durChapterTitle: String? = null,
    var durChapterIndex: Int = 0,
    var durChapterPos: Int = 0,
    var durChapterTime: Long = 0,
    var wordCount: String? = null,
    var canUpdate: Boolean = true,
    var order: Int = 0,
    var originOrder: Int = 0,
    var variable: String? = null,
    var readConfig: ReadConfig? = null,
    var syncTime: Long = 0,
    @ColumnInfo(name = "font_size")
    var fontSize: Int = DEFAULT_FONT_SIZE,
    var operate: Operate = Operate(type = OperateType.CREATE)
) {
    companion object {
        const val DEFAULT_FONT_SIZE = 20
    }

    /**
     * Per-book reading settings, stored as JSON in the readConfig column. No code reads its fields
     * yet.
     */
    class ReadConfig

    /**
     * readConfig is stored as its Gson JSON; null is stored as SQL NULL and read back as null.
     */
    class Converters {

        @TypeConverter
        fun readConfigToString(readConfig: ReadConfig?): String? = readConfig?.let { Gson().toJson(it) }

        @TypeConverter
        fun stringToReadConfig(json: String?): ReadConfig? = json?.let { Gson().fromJson(it, ReadConfig::class.java) }
    }

    /**
     * Lowercase hex MD5 of bookUrl, a file-name-safe id for the book's folder.
     */
    fun getMD5(): String = Md5Utils.getMd5String(bookUrl.byteInputStream())
}
