package com.drabelix.reader.ui.core.viewModel

import android.os.Looper
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.webBook.CrawlSite
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.util.AppUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Reading a crawled book: the chapter list comes from the table of contents the book page links
 * to, chapter text comes one paragraph a line (empty ones dropped), and the next chapter loads;
 * a book added to the shelf reopens at its saved chapter.
 */
@RunWith(RobolectricTestRunner::class)
class CrawlViewModelTest {
    private val site = CrawlSite()
    private val source = Gson().fromJson(site.sourcesJson, Array<BookSource>::class.java)[0]
    private val crawlBook = CrawlBook(bookUrl = "${site.url}/a/book/1", origin = source.bookSourceUrl, name = "Dragon A1", author = "Ann")

    @Before
    fun setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        resetInstance()
    }

    @After
    fun tearDown() {
        site.close()
        BookDatabase.database.close()
        resetInstance()
    }

    private fun <T> await(start: ((OptionResult<T>) -> Unit) -> Unit): OptionResult<T> {
        var result: OptionResult<T>? = null
        start { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    private fun open(book: CrawlBook) = CrawlViewModel().apply {
        crawlBook = book
        bookSource = source
        chapterList = (await { getChapterList({}, it) } as OptionSuccess).data!!
    }

    @Test
    fun readsChaptersAndTheirText() {
        val viewModel = open(crawlBook)
        assertEquals(listOf("Chapter 1", "Chapter 2", "Chapter 3"), viewModel.chapterList.map { it.title })
        assertEquals(listOf("Line one of chapter 1", "Line two of chapter 1"),
            (await { viewModel.getCrawlContent({}, it) } as OptionSuccess).data)
        viewModel.currentChapterIndex += 1
        assertEquals(listOf("Line one of chapter 2", "Line two of chapter 2"),
            (await { viewModel.getCrawlContent({}, it) } as OptionSuccess).data)
    }

    @Test
    fun shelvedBookReopensAtSavedChapter() {
        val book = (await<Book> { ImportBookViewModel().importCrawlBook(crawlBook, it) } as OptionSuccess).data!!
        runBlocking(Dispatchers.IO) {
            BookDatabase.database.bookDao().insertBookList(listOf(book.copy(progression = mutableListOf(2, 0, 0))))
        }
        val stored = runBlocking(Dispatchers.IO) { BookDatabase.database.crawlBookDao().getCrawlBookByUrl(crawlBook.bookUrl) }!!
        val viewModel = open(stored)
        assertEquals("Chapter 3", viewModel.novelChapterTitle)
    }
}
