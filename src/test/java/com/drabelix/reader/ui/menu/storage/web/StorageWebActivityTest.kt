/*
 * Exercises downloads from StorageWebActivity against a local HttpServer that serves one small
 * EPUB built in memory. The server writes half the book, flushes, and holds back the rest until
 * the test counts down secondHalf. This lets the first test see the progress dialog near 50 %
 * before letting the download finish and checking that the book lands in the database. Under
 * /broken/ the server stops after the first half, which the second test uses to check that a
 * failed download closes the dialog and shows the failure toast.
 */
package com.drabelix.reader.ui.menu.storage.web

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.ProgressDialog
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Storage
import com.drabelix.reader.idleUntil
import com.drabelix.reader.ui.home.MainActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A saved site opened from the Storage tab: a book file the page links to is downloaded with a
 * progress dialog and imported onto the bookshelf; a file that is not a book is refused.
 */
@RunWith(RobolectricTestRunner::class)
class StorageWebActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The handler thread adds to this list while the test reads it, hence the synchronized
     * wrapper. The first test uses it to show that only the book's path was fetched, apart from
     * the favicon.
     */
    private val requested = Collections.synchronizedList(ArrayList<String>())
    /** The book is sent in two halves; the second waits until the test has seen the dialog. */
    private val secondHalf = CountDownLatch(1)
    /**
     * A small EPUB built in memory: a mimetype entry, a container that points at content.opf, a
     * package titled "Web Book", and one chapter.
     */
    private val epub = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Web Book</dc:title><dc:identifier id="id">w1</dc:identifier></metadata>
                <manifest><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/></spine></package>""")
            put("c1.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>c1</title></head><body><p>One.</p></body></html>""")
        }
    }.toByteArray()
    /**
     * Created and started when the test instance is built; port 0 picks a free port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            exchange.responseHeaders.add("Content-Type", "application/epub+zip")
            // The full size is declared up front, so the client can report progress against it,
            // and a body cut off under /broken/ falls short of the declared length.
            exchange.sendResponseHeaders(200, epub.size.toLong())
            exchange.responseBody.use {
                // Flushing after the first half lets the client receive it and update the progress
                // bar while the rest is held back.
                it.write(epub, 0, epub.size / 2)
                it.flush()
                // A book under /broken/ breaks off after its first half.
                if (exchange.requestURI.path.startsWith("/broken/")) return@createContext
                // Waits at most 10 s. The test releases it after seeing about 50 %, and tearDown
                // releases it too, so a handler left waiting still returns.
                secondHalf.await(10, TimeUnit.SECONDS)
                it.write(epub, epub.size / 2, epub.size - epub.size / 2)
            }
        }
        start()
    }
    private val site = "http://127.0.0.1:${server.address.port}"

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        // The one saved site points at this server's root, with its time fixed at 1.
        io { BookDatabase.database.storageDao().insertStorage(Storage(url = "$site/", time = 1L)) }
    }

    @After
    fun tearDown() {
        // Counted down before the server stops, so a handler still waiting for the second half can
        // return.
        secondHalf.countDown()
        server.stop(0)
    }

    /**
     * Runs a DAO call on the IO dispatcher and blocks the test thread until it returns.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun bookFileIsDownloadedAndImportedOtherFilesRefused() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_storage)!!.performClick()
        val list = main.findViewById<RecyclerView>(R.id.storage_list)!!
        // The storage list loads from the database asynchronously, so the test waits for the one
        // inserted site before laying the list out and tapping it.
        idleUntil(20_000) { list.adapter!!.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.getChildAt(0).performClick()
        val web = Robolectric.buildActivity(StorageWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The web view's registered download listener is called directly, as if the page had
        // started a download.
        val downloads = shadowOf(web.agentWeb.webCreator.webView).downloadListener

        // A zip is refused at once with a toast. The final check of requested shows it was never
        // fetched.
        downloads.onDownloadStart("$site/notes.zip", "test", null, "application/zip", 10)
        assertEquals("不支持导入此类型文件", ShadowToast.getTextOfLatestToast())

        downloads.onDownloadStart("$site/shelf/book.epub", "test", null, "application/epub+zip", epub.size.toLong())
        val dialog = { web.supportFragmentManager.findFragmentByTag(ProgressDialog.TAG) as ProgressDialog? }
        idleUntil(20_000) { dialog()?.view != null }
        // The dialog's description begins with the file name, the last segment of the download
        // URL.
        assertTrue(dialog()!!.requireView().findViewById<TextView>(R.id.describe)!!.text.startsWith("book.epub - "))
        idleUntil(20_000) { dialog()!!.progressBar.getProgressPercentage() > 0 }
        // Exactly half the bytes have arrived while the server waits, so progress sits within one
        // point of 50.
        assertEquals(50.0, dialog()!!.progressBar.getProgressPercentage(), 1.0)
        // Releasing the rest lets the download finish; the book is then imported and the dialog
        // dismissed.
        secondHalf.countDown()

        idleUntil(20_000) { io { BookDatabase.database.bookDao().getBookList() }.isNotEmpty() }
        assertEquals(listOf("Web Book"), io { BookDatabase.database.bookDao().getBookList() }.map { it.title })
        assertNull(dialog())
        // Only the book's path was requested; the favicon path is removed before comparing.
        assertEquals(listOf("/shelf/book.epub"), requested - "/favicon.ico")
    }

    @Test
    fun brokenDownloadClosesDialogAndTellsFailure() {
        // Opened without an intent, since the broken download is started straight on the listener.
        val web = Robolectric.buildActivity(StorageWebActivity::class.java).setup().get()
        shadowOf(web.agentWeb.webCreator.webView).downloadListener
            .onDownloadStart("$site/broken/book.epub", "test", null, "application/epub+zip", epub.size.toLong())
        val dialog = { web.supportFragmentManager.findFragmentByTag(ProgressDialog.TAG) as ProgressDialog? }
        idleUntil(20_000) { dialog()?.view != null }
        // The failure toast comes after the dialog has been shown, and the dialog is gone by then.
        idleUntil(20_000) { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        assertNull(dialog())
    }
}
