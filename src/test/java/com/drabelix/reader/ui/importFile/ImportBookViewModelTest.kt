package com.drabelix.reader.ui.importFile

import android.os.Looper
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A file picked in the system picker (ImportBookViewModel.importBook): a TXT becomes an unzipped
 * EPUB, an EPUB is unzipped with its OPF metadata; each gets Book, Epub and FileSync rows, and the
 * progress shown stays a fraction from 0 to 1 that ends at 1.
 */
@RunWith(RobolectricTestRunner::class)
class ImportBookViewModelTest {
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

    /** Runs one importBook and returns the progress values it showed, until ImportSuccess. */
    private fun import(file: File): List<Double> {
        val model = ImportBookViewModel()
        val progress = ArrayList<Double>()
        var done = false
        model.importState.observeForever {
            if (it is ImportProgress) progress.add(it.progress)
            if (it is ImportSuccess) done = true
        }
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(file.path), isImported = false))
        val end = System.currentTimeMillis() + 20_000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("import finished", done)
        return progress
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun assertProgress(progress: List<Double>) {
        assertTrue(progress.isNotEmpty())
        assertTrue("$progress", progress.all { it in 0.0..1.0 })
        assertEquals(1.0, progress.last(), 1e-6)
    }

    @Test
    fun importsTxtAndEpub() {
        val txt = tmp.newFile("小说.txt").apply { writeText("第一章 开始\n天亮了。\n第二章 出发\n上路了。\n") }
        assertProgress(import(txt))
        val txtMd5 = Md5Utils.getMd5String(txt)
        val db = BookDatabase.database
        val txtBook = io { db.bookDao().getBookByMD5(txtMd5) }!!
        assertEquals(Book.BookType.TXT, txtBook.bookType)
        assertTrue(txtBook.editable)
        assertEquals("txt/$txtMd5/", io { db.epubDao().getEpubByMD5(txtMd5) }!!.epubFilePath)
        val txtDir = File(FileConfig.txtDir + txtMd5)
        assertTrue(File(txtDir, "META-INF/container.xml").exists())
        assertFalse(File(txtDir, "小说.epub").exists())

        val epub = tmp.newFile("book.epub")
        ZipOutputStream(epub.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:opf="http://www.idpf.org/2007/opf"><dc:title>测试之书</dc:title><dc:creator opf:role="aut">Jane Doe</dc:creator><dc:language>zh</dc:language><dc:identifier id="id">b1</dc:identifier></metadata>
                <manifest><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/></spine></package>""")
            put("OEBPS/c1.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>c1</title></head><body><p>1</p></body></html>""")
        }
        assertProgress(import(epub))
        val epubMd5 = Md5Utils.getMd5String(epub)
        val book = io { db.bookDao().getBookByMD5(epubMd5) }!!
        assertEquals("测试之书", book.title)
        assertEquals(listOf("Jane·Doe"), book.author)
        assertEquals("epub/$epubMd5/OEBPS/cover", book.cover)
        assertEquals("epub/$epubMd5/", io { db.epubDao().getEpubByMD5(epubMd5) }!!.epubFilePath)
        assertTrue(File(FileConfig.epubDir + epubMd5, "OEBPS/content.opf").exists())
        assertEquals(
            setOf("txt/$txtMd5/$txtMd5.epub", "epub/$epubMd5/$epubMd5.epub"),
            io { db.fileSyncDao().getFileSyncList() }.filter { it.type == FileType.DIR }.map { it.filePath }.toSet()
        )
    }
}
