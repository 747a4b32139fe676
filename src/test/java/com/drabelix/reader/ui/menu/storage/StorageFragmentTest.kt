/*
 * Tests the Storage tab of MainActivity against a local HttpServer and a fresh database. setUp
 * builds MainActivity and switches to the Storage tab for every test. One test clicks each store
 * tile and reads the class of the activity it asks to start. The other adds sites through the more
 * menu's dialog, reads the rows of the storage list, deletes one and opens the other in
 * StorageWebActivity. The server answers every path with the same PNG and records each path
 * requested, which shows that only favicons were fetched.
 */
package com.drabelix.reader.ui.menu.storage

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemStorageBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.idleUntil
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.menu.storage.cloud.StorageCloudActivity
import com.drabelix.reader.ui.menu.storage.crawler.StorageCrawlerActivity
import com.drabelix.reader.ui.menu.storage.gutenberg.StorageGutenbergActivity
import com.drabelix.reader.ui.menu.storage.online.StorageOnlineActivity
import com.drabelix.reader.ui.menu.storage.web.StorageWebActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The Storage tab of the main screen: each store tile opens its screen, and saved sites are added
 * from the more menu, listed with their favicon, deleted and opened in the web screen.
 */
@RunWith(RobolectricTestRunner::class)
class StorageFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server's handler thread adds to this list while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private val requested = Collections.synchronizedList(ArrayList<String>())
    /**
     * Created and started while the test instance is constructed, before setUp, so its port is
     * known when site is built. stop(0) in tearDown shuts it down without a grace period.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            // Every path gets the same freshly encoded 16×16 ARGB PNG, so a row icon that ends up
            // as a BitmapDrawable was loaded from this server.
            val png = ByteArrayOutputStream().also {
                android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            exchange.responseHeaders.add("Content-Type", "image/png")
            // The exact byte count is sent up front, so the response has a fixed length rather
            // than a chunked body.
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        start()
    }
    /**
     * Base URL of the server; the added sites are built on it, so their favicons are requested
     * here.
     */
    private val site = "http://127.0.0.1:${server.address.port}"
    private lateinit var main: MainActivity

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        // Switching to the Storage tab and idling the looper makes the tiles, the more button and
        // storage_list findable from main.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_storage)!!.performClick()
        idle()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks a tile and returns the class of the activity it asked for. nextStartedActivity
     * removes that intent from the queue, so consecutive calls each see their own tile's intent.
     */
    private fun started(tile: Int): Class<*> {
        main.findViewById<View>(tile)!!.performClick()
        return Class.forName(shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun tilesOpenTheirScreens() {
        assertEquals(StorageCloudActivity::class.java, started(R.id.cloud))
        assertEquals(StorageCrawlerActivity::class.java, started(R.id.crawl))
        assertEquals(StorageGutenbergActivity::class.java, started(R.id.gutenberg))
        assertEquals(StorageOnlineActivity::class.java, started(R.id.online))
    }

    /** Adds a site through the more menu's "添加网址" dialog and returns the toast shown. */
    private fun addSite(url: String): String? {
        // Clearing toasts first makes the wait below stop at this call's toast, not at one left
        // over from an earlier addSite.
        ShadowToast.reset()
        Thread.sleep(310) // past the anti-shake interval of the more button
        main.findViewById<View>(R.id.btn_more)!!.performClick()
        idle()
        // The first row of the more menu opens the add-site dialog. The popup's list has to be
        // laid out by hand before its rows exist as children.
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        menu.getChildAt(0).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText(url)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Success and failure both end in a toast, so waiting for any toast covers both outcomes.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Lays the storage list out at a fixed size and binds each child view; only rows that fit the
     * 2000 px layout are returned.
     */
    private fun rows(): List<ItemStorageBinding> {
        val list = main.findViewById<RecyclerView>(R.id.storage_list)!!
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { ItemStorageBinding.bind(list.getChildAt(it)) }
    }

    @Test
    fun savedSitesAreAddedListedDeletedAndOpened() {
        // Text that is not a URL is refused with the failure toast; the two adds after it are
        // accepted.
        assertEquals(app.getString(R.string.add_storage_fail), addSite("not a url"))
        assertEquals(app.getString(R.string.add_storage_success), addSite("$site/books/"))
        Thread.sleep(5) // a later time, so the second site is listed second
        assertEquals(app.getString(R.string.add_storage_success), addSite("$site/more/"))
        idleUntil { rows().size == 2 }
        assertEquals(listOf("$site/books/", "$site/more/"), rows().map { it.storageTitle.text.toString() })

        // Each row's icon is the favicon of its site.
        idleUntil { rows().all { it.storageImg.drawable is BitmapDrawable } }
        assertTrue(rows().all { it.storageImg.drawable is BitmapDrawable })
        // Both sites are on one host, so every request from both rows goes to the single favicon
        // path. The set also shows that no page under /books/ or /more/ was fetched.
        assertEquals(setOf("/favicon.ico"), requested.toSet())

        // Deleting the second row removes it from the list and from the database, which the DAO
        // read on the IO dispatcher confirms.
        rows()[1].storageOptionDelete.performClick()
        idleUntil { rows().size == 1 }
        assertEquals(listOf("$site/books/"), rows().map { it.storageTitle.text.toString() })
        assertEquals(listOf("$site/books/"), runBlocking(Dispatchers.IO) { BookDatabase.database.storageDao().getStorageList() }.map { it.url })

        // Tapping a row only records a start request for StorageWebActivity. The test builds that
        // activity from the recorded intent to check the storage it carries and the URL its web
        // view loaded.
        rows()[0].root.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(StorageWebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(StorageWebActivity::class.java, intent).setup().get()
        assertEquals("$site/books/", web.storage!!.url)
        assertEquals("$site/books/", shadowOf(web.commonWebView).lastLoadedUrl)
    }
}
