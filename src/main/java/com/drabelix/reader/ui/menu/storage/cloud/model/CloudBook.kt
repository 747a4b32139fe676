/*
 * Bundles an integer type code with one list for each record kind (books, epubs, pdfs, md files,
 * online entries, book sources, crawled books and file sync entries) into a single value.
 */
package com.drabelix.reader.ui.menu.storage.cloud.model

import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf

/**
 * All the lists are var, so they can be swapped after construction; type cannot.
 */
data class CloudBook(
    val type: Int,
    var bookList: List<Book>,
    var epubList: List<Epub>,
    var pdfList: List<Pdf>,
    var mdList: List<Md>,
    var onlineList: List<Online>,
    var bookSourceList: List<BookSource>,
    var crawlList: List<CrawlBook>,
    var fileSyncList: List<FileSync>,
)
