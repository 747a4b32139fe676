/*
 * Checks MainActivity's RSS tab against feeds served by a local HttpServer on 127.0.0.1. rssTab
 * seeds subscriptions and opens the tab. addFeed goes through the more button's popup and URL
 * dialog, then waits for the resulting toast, and channels reads the channel titles in list order.
 * Feeds are fetched in the background, so waitFor keeps idling the main looper until the list or
 * toast appears. Tables are cleared before each test and the server is stopped after it.
 */
package com.drabelix.reader.ui.menu.rss

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Rss
import com.drabelix.reader.ui.home.MainActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RssFragmentTest {

    /**
     * Three feeds by request path: an RSS 2.0 feed whose item has both a description and
     * content:encoded, an RSS 1.0 feed, and a channel without items, which adding must reject.
     */
    private val feeds = mapOf(
        "/a.xml" to """<?xml version="1.0" encoding="UTF-8"?><rss version="2.0" xmlns:content="http://purl.org/rss/1.0/modules/content/">
            <channel><title>Feed A</title><link>http://a.example/</link><description>A</description>
            <item><title>First A</title><link>http://a.example/1</link><author>Ann</author><pubDate>Mon, 01 Jan 2024 00:00:00 GMT</pubDate>
            <description>Short</description><content:encoded><![CDATA[<p>Full text of A</p>]]></content:encoded></item>
            </channel></rss>""",
        // RSS 1.0: the items sit beside the channel.
        "/b.xml" to """<?xml version="1.0"?><rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns="http://purl.org/rss/1.0/">
            <channel rdf:about="http://b.example/"><title>Feed B</title><link>http://b.example/</link><description>B</description></channel>
            <item rdf:about="http://b.example/1"><title>First B</title><link>http://b.example/1</link><description>Text of B</description></item>
            </rdf:RDF>""",
        "/empty.xml" to """<?xml version="1.0"?><rss version="2.0"><channel><title>Empty</title></channel></rss>""",
    )
    /**
     * Port 0 lets the system pick a free port, read back through server.address in url(); JUnit
     * builds a new test object per test, so each test gets its own server, started here and
     * stopped in stopServer.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = feeds[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Before
    fun clearTables() = runBlocking(Dispatchers.IO) { BookDatabase.database.clearAllTables() }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Up to 200 checks 25 ms apart, about 5 s, idling the main looper between them; the final
     * assertTrue fails the test if [done] never held.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) { if (!done()) { Thread.sleep(25); ShadowLooper.idleMainLooper() } }
        assertTrue(done())
    }

    /**
     * Measures and lays out the list at 1000×2000 px so it creates child views that can be read
     * and tapped.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    /** MainActivity on its RSS tab, with [stored] feeds already subscribed. */
    private fun rssTab(vararg stored: String): ActivityController<MainActivity> {
        // Each stored feed gets its index in [stored] as the Rss row's second value.
        runBlocking(Dispatchers.IO) { stored.forEachIndexed { i, path -> BookDatabase.database.rssDao().insertRss(Rss(url(path), i.toLong())) } }
        UserUsageConfig.isAgreePolicy = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Switches to the RSS tab, which loads the stored subscriptions.
        controller.get().findViewById<View>(R.id.nav_rss)!!.performClick()
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun MainActivity.channels(): List<String> = findViewById<RecyclerView>(R.id.rss_list)!!.laidOut().let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.channel_title)!!.text.toString() }
    }

    private fun MainActivity.addFeed(path: String, toast: Int) {
        Thread.sleep(310) // past the anti-shake interval of the more button
        findViewById<View>(R.id.btn_more)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The popup's first row is the add-feed entry; it opens a MaterialDialog with an input
        // field for the URL.
        shadowOf(application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!.laidOut().getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText(url(path))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Waits for the toast named by [toast]; the reset after it matters because two adds in a
        // row show the same success text, and the second wait would otherwise pass on the first
        // toast.
        waitFor { ShadowToast.getTextOfLatestToast() == getString(toast) }
        ShadowToast.reset()
    }

    @Test
    fun addFeedByUrlListsItsChannelAndAFeedWithoutArticlesFails() {
        val main = rssTab().get()
        main.addFeed("/a.xml", R.string.add_rss_success)
        main.addFeed("/b.xml", R.string.add_rss_success)
        // Channels appear in the order they were added.
        waitFor { main.channels() == listOf("Feed A", "Feed B") }
        // The feed without articles must fail, leaving only the two subscriptions in the table.
        main.addFeed("/empty.xml", R.string.add_rss_fail)
        assertEquals(2, runBlocking(Dispatchers.IO) { BookDatabase.database.rssDao().getRssList() }.size)
    }

    @Test
    fun deleteRemovesTheChannelAndItsSubscription() {
        val main = rssTab("/a.xml", "/b.xml").get()
        waitFor { main.channels() == listOf("Feed A", "Feed B") }
        // Deletes the first channel through its own delete button.
        main.findViewById<RecyclerView>(R.id.rss_list)!!.getChildAt(0).findViewById<View>(R.id.channel_option_delete)!!.performClick()
        waitFor { main.channels() == listOf("Feed B") }
        assertEquals(listOf(url("/b.xml")), runBlocking(Dispatchers.IO) { BookDatabase.database.rssDao().getRssList() }.map { it.url })
    }

    @Test
    fun channelOpensItsArticleListAndAnArticleOpensItsScreen() {
        val controller = rssTab("/a.xml")
        val main = controller.get()
        waitFor { main.channels() == listOf("Feed A") }
        main.findViewById<RecyclerView>(R.id.rss_list)!!.getChildAt(0).findViewById<View>(R.id.channel_image)!!.performClick()
        ShadowLooper.idleMainLooper()
        // Tapping a channel's image shows ArticleListFragment under its TAG, listing the channel's
        // items with their authors.
        val sheet = main.supportFragmentManager.findFragmentByTag(ArticleListFragment.TAG) as ArticleListFragment
        val articles = sheet.requireView().findViewById<RecyclerView>(R.id.article_list)!!.laidOut()
        assertEquals("Ann", articles.getChildAt(0).findViewById<TextView>(R.id.article_author)!!.text.toString())
        articles.getChildAt(0).performClick()
        // The started intent is replayed into an ArticleActivity built here, so the article screen
        // can be checked.
        val article = Robolectric.buildActivity(ArticleActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("First A", article.findViewById<TextView>(R.id.article_title)!!.text.toString())
        val page = shadowOf(article.findViewById<WebView>(R.id.article_content)!!).lastLoadDataWithBaseURL
        // The page is loaded from the content:encoded body, not the shorter description.
        assertEquals("<p>Full text of A</p>", page.data)
        // Still open when the main screen is recreated (a rotation), the list closes instead of crashing.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is ArticleListFragment })
    }
}
