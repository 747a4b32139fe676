/*
 * Groups the Room type converters that store lists, enums and objects as JSON text using Gson.
 * Each nested class pairs a to-string method, which Room calls when writing, with a from-string
 * method for reading. BookDatabase registers them via @TypeConverters, and the migration specs
 * call IntListConverters directly. Every call creates a fresh Gson, and none of the converters
 * holds state.
 */
package com.drabelix.reader.db

import androidx.room.TypeConverter
import com.drabelix.base.sync.Operate
import com.drabelix.reader.db.model.Account
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Font
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.drabelix.reader.ui.core.entity.CssTag
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import nl.siegmann.epublib.domain.Book as EpubBook

/**
 * The outer class has no members of its own and only serves as a namespace for the converter
 * classes.
 */
class Converters {

    class IntListConverters {

        /**
         * For example, [1, 2, 3] is stored as the text [1,2,3]. A null list is stored as the JSON
         * literal null rather than as SQL NULL.
         */
        @TypeConverter
        fun intListToString(list: List<Int>?): String {
            return Gson().toJson(list)
        }

        @TypeConverter
        fun stringToIntList(json: String): List<Int> {
            // The anonymous TypeToken subclass keeps the generic List<Int> type at runtime.
            // Without it, Gson would parse the numbers as Double.
            val type = object : TypeToken<List<Int>>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    class LongListConverters {

        @TypeConverter
        fun longListToString(list: List<Long>?): String {
            return Gson().toJson(list)
        }

        @TypeConverter
        fun stringToLongList(json: String): List<Long> {
            // The element type matters here too: parsing through Double would lose precision on
            // Long values above 2^53.
            val type = object : TypeToken<List<Long>>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    class StringListConverters {

        @TypeConverter
        fun stringListToString(list: List<String>?): String {
            return Gson().toJson(list)
        }

        @TypeConverter
        fun stringToStringList(json: String): List<String> {
            val type = object : TypeToken<List<String>>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    /**
     * Gson reflects over the epublib Book's fields, so the column holds every part of the object
     * graph that Gson can reach, and reading rebuilds it the same way.
     */
    class EpubBookConverters {

        @TypeConverter
        fun epubBookToString(epubBook: EpubBook?): String {
            return Gson().toJson(epubBook)
        }

        @TypeConverter
        fun stringToEpubBook(json: String): EpubBook {
            val type = object : TypeToken<EpubBook>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    class CssTagsConverters {

        @TypeConverter
        fun cssTagsToString(cssTags: List<CssTag>?): String {
            return Gson().toJson(cssTags)
        }

        @TypeConverter
        fun stringToCssTags(json: String): List<CssTag> {
            val type = object : TypeToken<List<CssTag>>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    class FontConverters {

        @TypeConverter
        fun fontToString(font: Font?): String {
            return Gson().toJson(font)
        }

        @TypeConverter
        fun stringToFont(json: String): Font {
            val type = object : TypeToken<Font>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    class AccountConverters {

        @TypeConverter
        fun accountToString(account: Account?): String {
            return Gson().toJson(account)
        }

        @TypeConverter
        fun stringToAccount(json: String): Account {
            val type = object : TypeToken<Account>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    /**
     * Gson writes an enum as its quoted name, so TXT is stored as "TXT". AutoMigrationSpec8To9
     * relies on this format.
     */
    class BookTypeConverters {

        @TypeConverter
        fun bookTypeToString(bookType: Book.BookType?): String {
            return Gson().toJson(bookType)
        }

        @TypeConverter
        fun stringToBookType(json: String): Book.BookType {
            val type = object : TypeToken<Book.BookType>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    /**
     * Uses the same quoted-name JSON encoding as BookTypeConverters, applied to Book.NumberType.
     */
    class NumberTypeConverters {

        @TypeConverter
        fun numberTypeToString(numberType: Book.NumberType?): String {
            return Gson().toJson(numberType)
        }

        @TypeConverter
        fun stringToNumberType(json: String): Book.NumberType {
            val type = object : TypeToken<Book.NumberType>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    /**
     * Operate comes from the shared sync package and is serialized by Gson like the other enum and
     * object types here.
     */
    class OperateConverters {

        @TypeConverter
        fun operateToString(operate: Operate?): String {
            return Gson().toJson(operate)
        }

        @TypeConverter
        fun stringToOperate(json: String): Operate {
            val type = object : TypeToken<Operate>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    class FileTypeConverters {

        @TypeConverter
        fun fileTypeToString(fileType: FileType?): String {
            return Gson().toJson(fileType)
        }

        @TypeConverter
        fun stringToFileType(json: String): FileType {
            val type = object : TypeToken<FileType>() {}.type
            return Gson().fromJson(json, type)
        }

    }

    //sync
    class SyncBaiduInfoConverters {

        @TypeConverter
        fun syncBaiduInfoToString(syncBaiduInfo: SyncBaiduInfo?): String {
            return Gson().toJson(syncBaiduInfo)
        }

        /**
         * Unlike the other readers, this one declares a nullable return, so a stored JSON null
         * comes back as a Kotlin null.
         */
        @TypeConverter
        fun stringToSyncBaiduInfo(json: String): SyncBaiduInfo? {
            val type = object : TypeToken<SyncBaiduInfo>() {}.type
            return Gson().fromJson(json, type)
        }

    }

}
