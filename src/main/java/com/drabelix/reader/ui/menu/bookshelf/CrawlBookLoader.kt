/*
 * Finds the crawled-book record by the book's MD5, then loads the book source named by that
 * record's origin. It then opens the crawl reader route on Main, passing both objects.
 */
package com.drabelix.reader.ui.menu.bookshelf

import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description: 爬虫
 */
internal class CrawlBookLoader(private val book: Book) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // If there is no crawl record, the call returns without navigating.
        val crawlBook = BookDatabase.database.crawlBookDao().getCrawlBookByUrl(book.MD5) ?: return
        val bookSource = BookDatabase.database.bookSourceDao().getBookSourceByUrl(crawlBook.origin)
        withContext(Dispatchers.Main) {
            ARouter.getInstance().build("/core/reader/crawl")
                .withObject("crawlBook", crawlBook)
                .withObject("bookSource", bookSource)
                .navigation()
        }
    }
}
