/*
 * Models a book record with its metadata, reading progress, file type and sync operation, and adds
 * lookups that map a file suffix to a book type and a book type to its storage directory.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate
import com.drabelix.reader.config.FileConfig

const val TABLE_NAME_BOOK = "book"

data class Book(

    val MD5: String,
    var title: String,
    var author: List<String>? = null,
    var publisher: List<String>? = null,
    val time: String? = null,
    var language: String? = null,
    var path: String? = null,
    var subject: List<String>? = null,
    var description: List<String>? = null,

    val progression: MutableList<Int> = mutableListOf(0, 0, 0),   //阅读进度 用户自定义
    var cover: String? = null,

    val bookType: BookType? = null,     //文件类型
    val number: String? = null,         //ISBN号或ISSN号
    val numberType: NumberType? = null, //号类型

    var tag: List<String>? = null,
    var editable: Boolean,
    var operate : Operate
){
    enum class NumberType{
        ISBN,
        ISSN,
        SICI,
        DOI
    }

    /**
     * Each type carries its file suffix, which getDataByKey uses for the reverse lookup.
     */
    enum class BookType(val suffix: String) {
        TXT(".txt"),
        EPUB(".epub"),
        MOBI(".mobi"),
        PDF(".pdf"),
        MD(".md"),
        AZW(".azw"),
        AZW3(".azw3"),
        ONLINE(".online"),
        CRAWL(".crawl");

        companion object {
            /**
             * A linear scan compares the whole suffix, dot included, so ".epub" gives EPUB while
             * "epub" or ".EPUB" returns null.
             */
            fun getDataByKey(key: String): BookType? {
                for (enum in entries) {
                    if (enum.suffix == key) {
                        return enum
                    }
                }
                return null
            }

            /**
             * A null type falls through to the else branch and yields an empty string instead of a
             * directory.
             */
            fun getDirPathByBookType(bookType: BookType?): String {
                return when (bookType) {
                    TXT -> FileConfig.txtDir
                    EPUB -> FileConfig.epubDir
                    MOBI -> FileConfig.mobiDir
                    PDF -> FileConfig.pdfDir
                    MD -> FileConfig.mdDir
                    AZW -> FileConfig.azwDir
                    AZW3 -> FileConfig.azw3Dir
                    ONLINE -> FileConfig.onlineDir
                    CRAWL -> FileConfig.crawlDir
                    else -> ""
                }
            }
        }
    }

    /**
     * 文件的预前缀,用于标识是否为线上文件
     */
    fun guessPrefix(): String {
        // Returns "online-" only when MD5 begins with that exact marker; any other value gives an
        // empty prefix.
        return if (this.MD5.startsWith("online-")) "online-" else ""
    }

}
