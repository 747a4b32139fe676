package com.drabelix.reader.ui.core

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The EPUB reader as the bookshelf opens it (route /core/reader/epub with bookMD5), on an EPUB the
 * test imports. The WebView does not render under Robolectric, so the tests check the page the
 * reader hands it.
 */
@RunWith(RobolectricTestRunner::class)
class EpubReadActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        resetInstance()
    }

    @After
    fun tearDown() {
        BookDatabase.database.close()
        resetInstance()
    }

    @Test
    fun opensFirstChapterWithCssAndRestoresProgress() {
        val md5 = importEpub()
        val first = open(md5)
        val page = loaded(first)
        assertTrue(page.baseUrl.endsWith("/OEBPS/c1.xhtml"))
        assertTrue(page.data.contains("第一章正文1"))
        assertTrue("book css", page.data.contains("href=\"style.css\""))
        assertTrue("font css", page.data.contains("font.css?v="))
        assertTrue("custom css", page.data.contains("custom7.css"))
        assertTrue("asset js", page.data.contains("file:///android_asset/reader.js"))
        // Second page of chapter 1, then leave: the progress is saved and the next opening shows it.
        first.get().agentWebInterface.turnPageListener!!.turnNext()
        idle()
        first.pause().stop().destroy()
        val again = loaded(open(md5))
        assertTrue(again.baseUrl.endsWith("/OEBPS/c1.xhtml"))
        assertTrue(again.data.contains("第一章正文25"))
        assertTrue(!again.data.contains("第一章正文1<"))
    }

    // ---- helpers ----

    /** Writes a two-chapter EPUB (chapter 1 is two pages long) and imports it like the bookshelf. */
    private fun importEpub(): String {
        val epub = tmp.newFile("book.epub")
        ZipOutputStream(epub.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>测试之书</dc:title><dc:language>zh</dc:language><dc:identifier id="id">b1</dc:identifier></metadata>
                <manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="css" href="style.css" media-type="text/css"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="c2.xhtml" media-type="application/xhtml+xml"/></manifest>
                <spine toc="ncx"><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>测试之书</text></docTitle><navMap>
                <navPoint id="n1" playOrder="1"><navLabel><text>第一章</text></navLabel><content src="c1.xhtml"/><navPoint id="n2" playOrder="2"><navLabel><text>第一节</text></navLabel><content src="c1.xhtml#s25"/></navPoint></navPoint>
                <navPoint id="n3" playOrder="3"><navLabel><text>第二章</text></navLabel><content src="c2.xhtml"/></navPoint></navMap></ncx>""")
            put("OEBPS/style.css", "p { color: #333; }")
            put("OEBPS/c1.xhtml", chapter("第一章", 25))
            put("OEBPS/c2.xhtml", chapter("第二章", 3))
        }
        val model = ImportBookViewModel()
        var done = false
        model.importState.observeForever { if (it is ImportSuccess) done = true }
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        waitFor("import") { done }
        val md5 = Md5Utils.getMd5String(epub)
        // A custom style sheet chosen for this book (EpubEditCssFragment stores its id).
        io {
            val row = BookDatabase.database.epubDao().getEpubByMD5(md5)!!
            row.cssIds = listOf(7L)
            BookDatabase.database.epubDao().insertEpubList(listOf(row))
        }
        return md5
    }

    private fun chapter(title: String, paragraphs: Int) =
        """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>$title</title><link rel="stylesheet" type="text/css" href="style.css"/></head><body>""" +
            (1..paragraphs).joinToString("") { "<p id=\"s$it\">${title}正文$it</p>" } + "</body></html>"

    /** Starts the reader with the extras the bookshelf passes. */
    private fun open(md5: String): ActivityController<EpubReadActivity> =
        Robolectric.buildActivity(
            EpubReadActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EpubReadActivity::class.java).putExtra("bookMD5", md5)
        ).setup()

    /** The page last handed to the reader's web view, once there is one. */
    private fun loaded(controller: ActivityController<EpubReadActivity>): Page {
        var page: Page? = null
        waitFor("page loaded") {
            val a = controller.get()
            val web = runCatching { a.commonWebView }.getOrNull() as WebView?
            page = web?.let { shadowOf(it).lastLoadDataWithBaseURL }?.let { Page(it.baseUrl, it.data) }
            page != null
        }
        return page!!
    }

    data class Page(val baseUrl: String, val data: String)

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
