package com.drabelix.reader.ui.core

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.webBook.CrawlSite
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.ui.core.fragment.CrawlTableFragment
import com.drabelix.reader.util.AppUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The crawled-book reader as the crawler search opens it (route /core/reader/crawl with crawlBook
 * and bookSource), on the test site. The WebView does not render under Robolectric, so the tests
 * check the page the reader hands it.
 */
@RunWith(RobolectricTestRunner::class)
class CrawlReadActivityTest {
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

    @Test
    fun readsChapterThenNextPreviousAndTocJump() {
        val reader = open(crawlBook)
        assertShows(reader, "Line one of chapter 1")
        assertTrue("empty paragraph dropped", !page(reader)!!.contains("<p class=\"daan-p\"></p>"))
        reader.get().crawlPlayFragment!!.forwardCallback!!.invoke()
        assertShows(reader, "Line one of chapter 2")
        reader.get().crawlPlayFragment!!.rewindCallback!!.invoke()
        assertShows(reader, "Line one of chapter 1")
        val table = reader.get().supportFragmentManager.fragments.filterIsInstance<CrawlTableFragment>().single()
        table.loadChapterCallback!!.invoke(reader.get().crawlViewModel.chapterList[2])
        assertShows(reader, "Line one of chapter 3")
    }

    @Test
    fun addedOnBackThenReopensAtLastChapter() {
        val first = open(crawlBook)
        assertShows(first, "Line one of chapter 1")
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        first.get().supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single().positiveBtn.performClick()
        waitFor("on the shelf") { io { BookDatabase.database.bookDao().queryBookByMD5(crawlBook.bookUrl) } != null }
        first.pause().stop().destroy()

        val second = open(io { BookDatabase.database.crawlBookDao().getCrawlBookByUrl(crawlBook.bookUrl) }!!)
        assertShows(second, "Line one of chapter 1")
        second.get().crawlPlayFragment!!.forwardCallback!!.invoke()
        assertShows(second, "Line one of chapter 2")
        second.pause().stop().destroy()

        assertShows(open(crawlBook), "Line one of chapter 2")
    }

    /** Starts the reader with the extras the crawler search passes. */
    private fun open(book: CrawlBook): ActivityController<CrawlReadActivity> =
        Robolectric.buildActivity(
            CrawlReadActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CrawlReadActivity::class.java)
                .putExtra("crawlBook", Gson().toJson(book)).putExtra("bookSource", Gson().toJson(source))
        ).setup()

    /** The page last handed to the reader's web view. */
    private fun page(reader: ActivityController<CrawlReadActivity>): String? {
        val field = CrawlReadActivity::class.java.getDeclaredField("commonWebView").apply { isAccessible = true }
        val web = runCatching { field.get(reader.get()) }.getOrNull() as WebView? ?: return null
        return shadowOf(web).lastLoadDataWithBaseURL?.data
    }

    private fun assertShows(reader: ActivityController<CrawlReadActivity>, text: String) =
        waitFor(text) { page(reader)?.contains(text) == true }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
