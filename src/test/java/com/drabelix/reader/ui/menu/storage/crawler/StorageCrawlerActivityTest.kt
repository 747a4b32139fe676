/*
 * Runs the crawler search screen against a CrawlSite. Before each test, the site's sources JSON is
 * parsed with Gson and inserted into a fresh database. One test opens StorageCrawlerActivity from
 * the Storage tab, searches, loads a second page and checks the source count. The other deletes
 * every source after a search and checks that tapping a result shows an error and starts no
 * activity. Results arrive asynchronously and in no fixed order, so titles() polls until a count
 * is reached and compares sorted titles.
 */
package com.drabelix.reader.ui.menu.storage.crawler

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.webBook.CrawlSite
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemCrawlBookBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.idleUntil
import com.drabelix.reader.ui.home.MainActivity
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Crawler search: a keyword is searched across the enabled sources (an HTML one and a JSON one;
 * the disabled one is skipped), the results are listed as they come, and load-more adds page 2.
 */
@RunWith(RobolectricTestRunner::class)
class StorageCrawlerActivityTest {
    /**
     * Created per test instance and closed in tearDown; setUp turns its sourcesJson into
     * BookSource rows.
     */
    private val site = CrawlSite()

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        // Inserted on the IO dispatcher and awaited with runBlocking, so the sources are in the
        // database before any activity reads them.
        val sources = Gson().fromJson(site.sourcesJson, Array<BookSource>::class.java).toList()
        runBlocking(Dispatchers.IO) { BookDatabase.database.bookSourceDao().insertBookSourceList(sources) }
    }

    @After
    fun tearDown() = site.close()

    @Test
    fun searchListsBooksAndLoadsMore() {
        // Opened from the Storage tab's crawler tile.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_storage)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.crawl)!!.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(StorageCrawlerActivity::class.java, started).setup().get()
        // Setting the text and sending IME_ACTION_SEARCH takes the same path as the keyboard's
        // search key.
        activity.binding.input.setText("dragon")
        activity.binding.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Page 1 gives two results. titles() sorts them, so the order in which the sources answer
        // does not matter.
        assertEquals(listOf("Dragon A1", "Dragon B1"), titles(activity, 2))

        // Calling the spring view's listener directly triggers load-more without a scroll gesture;
        // the extra title comes from page 2.
        activity.binding.springView.listener.onLoadmore()
        assertEquals(listOf("Dragon A1", "Dragon A2", "Dragon B1"), titles(activity, 3))
        // The count includes every inserted source, the disabled one as well, which makes three.
        assertEquals("已导入书源: 3", activity.binding.bookSourceCount.text.toString())
    }

    @Test
    fun tappingResultOfRemovedSourceShowsError() {
        // Built directly, without going through MainActivity, since this test needs only the
        // screen.
        val activity = Robolectric.buildActivity(StorageCrawlerActivity::class.java).setup().get()
        activity.binding.input.setText("dragon")
        activity.binding.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        titles(activity, 2)
        val dao = BookDatabase.database.bookSourceDao()
        // The sources are deleted after the results are shown, so the tapped row refers to a
        // source that no longer exists.
        runBlocking(Dispatchers.IO) { dao.getBookSourceList().forEach { dao.deleteBookSource(it) } }
        Thread.sleep(310) // past the anti-shake interval of the rows
        activity.binding.crawlBookList.getChildAt(0).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "书源不存在" }
        assertEquals("书源不存在", ShadowToast.getTextOfLatestToast())
        // No activity was started for the tapped book.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Waits until the list shows count books (and a moment more), then returns their sorted titles. */
    private fun titles(activity: StorageCrawlerActivity, count: Int): List<String> {
        val list = activity.binding.crawlBookList
        // The deadline starts 10 s out. Once the count is reached, it shrinks to 300 ms from that
        // moment, so late results still have time to appear before the list is read.
        var end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter!!.itemCount >= count) end = minOf(end, System.currentTimeMillis() + 300)
            Thread.sleep(10)
        }
        // A fixed layout makes the RecyclerView create its rows, which are then bound and read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { ItemCrawlBookBinding.bind(list.getChildAt(it)).title.text.toString() }.sorted()
    }
}
