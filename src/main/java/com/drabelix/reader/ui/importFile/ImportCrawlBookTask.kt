/*
 * Turns a crawled book into a library Book and saves it along with the crawl record. run creates a
 * folder under the crawl directory named by the crawl book's MD5 and builds the Book. If there is
 * a cover URL, it downloads the cover into that folder and leaves the save to
 * CrawlBookCoverCallback; otherwise it saves at once. Either way insertCrawlBook reports success
 * to optionResult on the UI thread.
 */
package com.drabelix.reader.ui.importFile

import android.webkit.URLUtil
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.http.download.FileDownload
import java.io.File
import timber.log.Timber

internal class ImportCrawlBookTask(
    private val crawlBook: CrawlBook,
    private val chapterIndex: Int,
    private val optionResult: ((OptionResult<Book>) -> Unit)
) {

    companion object {
        /**
         * Shared by run and CrawlBookCoverCallback. The crawl record is inserted before the book,
         * and optionResult is posted only after both inserts return.
         */
        internal fun insertCrawlBook(
            crawlBook: CrawlBook,
            book: Book,
            optionResult: ((OptionResult<Book>) -> Unit)
        ) {
            BookDatabase.getDatabase().crawlBookDao().insertCrawlBookList(listOf(crawlBook))
            BookDatabase.getDatabase().bookDao().insertBookList(listOf(book))
            ThreadUtils.runOnUiThread {
                optionResult(OptionSuccess(book))
            }
        }
    }

    suspend fun run() {
        val crawlBookFolder = crawlBook.run {
            "${FileConfig.crawlDir}${this.getMD5()}/"
        }
        val crawlBookFile = File(crawlBookFolder)
        if (!crawlBookFile.exists()) {
            crawlBookFile.mkdirs()
        }

        val cover = crawlBook.coverUrl
        Timber.d("封面地址:${cover}")
        // The book id is the crawl book's URL. A null intro becomes a single empty description.
        // It opens at the chapter being read when it was added.
        val book = Book(
            MD5 = crawlBook.bookUrl,
            title = crawlBook.name,
            author = listOf(crawlBook.author),
            description = mutableListOf(crawlBook.intro ?: ""),
            progression = mutableListOf(chapterIndex, 0, 0),
            path = crawlBookFolder.removePrefix(FileConfig.filesDir),
            cover = cover,
            bookType = Book.BookType.CRAWL,
            editable = false,
            operate = Operate(type = OperateType.CREATE)
        )

        // A null or empty cover skips the download, and the book keeps that value as its cover.
        if (!cover.isNullOrEmpty()) {
            val downloadTask = FileDownload()
            // The downloaded file's name is guessed from the cover URL alone, with no content
            // disposition or MIME type.
            downloadTask.download(
                cover, crawlBookFolder,
                URLUtil.guessFileName(crawlBook.coverUrl, null, null),
                CrawlBookCoverCallback(book, crawlBook, optionResult)
            )
        } else {
            insertCrawlBook(crawlBook, book, optionResult)
        }
    }
}
