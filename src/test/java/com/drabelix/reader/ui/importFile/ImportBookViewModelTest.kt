/*
 * Each test writes a source file, runs one importBook through import, and then checks the database
 * rows and the files under FileConfig's directories, all keyed by the source file's MD5. import
 * observes importState, keeps every progress value in order and returns when the given end state
 * arrives. The two shadows render PDF pages through PDFBox so the PDF cover can be drawn.
 * writeEpub builds a minimal EPUB that other test classes use too.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.ui.core.ShadowPdfRendererOnPdfBox
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import com.drabelix.reader.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import android.graphics.BitmapFactory
import com.drabelix.reader.parser.mobi.MobiReaderTest
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A file picked in the system picker (ImportBookViewModel.importBook): a TXT becomes an unzipped
 * EPUB, an EPUB is unzipped with its OPF metadata; each gets Book, Epub and FileSync rows, and the
 * progress shown stays a fraction from 0 to 1 that ends at 1. PDF (cover of page 1), Markdown and
 * MOBI/AZW3 (through MobiReader) are imported the same way; a broken file ends with ImportFail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRendererOnPdfBox::class, ShadowPdfRendererOnPdfBox.ShadowPage::class])
class ImportBookViewModelTest {
    /**
     * Holds the source files; the rule deletes them after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @get:Rule
    val freshDatabase = FreshDatabase()

    /** Runs one importBook and returns the progress values it showed, until ImportSuccess (or [end] state). */
    private fun import(file: File, end: (ImportState) -> Boolean = { it is ImportSuccess }): List<Double> {
        // A new model for each import, so no state carries over between calls.
        val model = ImportBookViewModel()
        val progress = ArrayList<Double>()
        var done = false
        model.importState.observeForever {
            if (it is ImportProgress) progress.add(it.progress)
            if (end(it)) done = true
        }
        // The book file is built from the path by FileUtils, and the import is marked as not yet
        // imported.
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(file.path), isImported = false))
        waitFor("import finished") { done }
        return progress
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Progress must be non-empty and every value must lie within 0 to 1; the failure message lists
     * the values. The last value must be 1 within 1e-6.
     */
    private fun assertProgress(progress: List<Double>) {
        assertTrue(progress.isNotEmpty())
        assertTrue("$progress", progress.all { it in 0.0..1.0 })
        assertEquals(1.0, progress.last(), 1e-6)
    }

    @Test
    fun importsTxtAndEpub() {
        val txt = tmp.newFile("小说.txt").apply { writeText("第一章 开始\n天亮了。\n第二章 出发\n上路了。\n") }
        assertProgress(import(txt))
        // The book, its Epub row and its directories are all keyed by this MD5.
        val txtMd5 = Md5Utils.getMd5String(txt)
        val db = BookDatabase.database
        val txtBook = io { db.bookDao().getBookByMD5(txtMd5) }!!
        assertEquals(Book.BookType.TXT, txtBook.bookType)
        assertTrue(txtBook.editable)
        // The TXT is turned into an EPUB and unpacked under txt/<md5>/. The stored path is
        // relative, and the packed file under the source's name does not remain.
        assertEquals("txt/$txtMd5/", io { db.epubDao().getEpubByMD5(txtMd5) }!!.epubFilePath)
        val txtDir = File(FileConfig.txtDir + txtMd5)
        assertTrue(File(txtDir, "META-INF/container.xml").exists())
        assertFalse(File(txtDir, "小说.epub").exists())

        val epub = tmp.newFile("book.epub").also { writeEpub(it, "测试之书") }
        assertProgress(import(epub))
        val epubMd5 = Md5Utils.getMd5String(epub)
        val book = io { db.bookDao().getBookByMD5(epubMd5) }!!
        assertEquals("测试之书", book.title)
        // The OPF creator "Jane Doe" comes back with a middle dot in place of the space.
        assertEquals(listOf("Jane·Doe"), book.author)
        // No cover image was given to writeEpub, yet the cover path still points to OEBPS/cover
        // inside the unpacked book.
        assertEquals("epub/$epubMd5/OEBPS/cover", book.cover)
        assertEquals("epub/$epubMd5/", io { db.epubDao().getEpubByMD5(epubMd5) }!!.epubFilePath)
        assertTrue(File(FileConfig.epubDir + epubMd5, "OEBPS/content.opf").exists())
        // Each book has one FileSync row of type DIR, with the path <type>/<md5>/<md5>.epub.
        assertEquals(
            setOf("txt/$txtMd5/$txtMd5.epub", "epub/$epubMd5/$epubMd5.epub"),
            io { db.fileSyncDao().getFileSyncList() }.filter { it.type == FileType.DIR }.map { it.filePath }.toSet()
        )
    }

    @Test
    fun importsPdfWithFirstPageCoverAndMarkdown() {
        val pdf = tmp.newFile("paper.pdf")
        // One page at PDPage's default size, saved to the source file.
        PDDocument().use { doc -> doc.addPage(PDPage()); doc.save(pdf) }
        assertProgress(import(pdf))
        val md5 = Md5Utils.getMd5String(pdf)
        val db = BookDatabase.database
        val book = io { db.bookDao().getBookByMD5(md5) }!!
        assertEquals(Book.BookType.PDF, book.bookType)
        // The cover JPEG takes the PDF's base name inside pdf/<md5>/, and the length compare below
        // shows the PDF is copied whole.
        assertEquals("pdf/$md5/paper.jpg", book.cover)
        assertEquals("pdf/$md5/paper.pdf", io { db.pdfDao().getPdfByMD5(md5) }!!.pdfFilePath)
        assertTrue(File(FileConfig.pdfDir + md5, "paper.pdf").length() == pdf.length())
        val cover = BitmapFactory.decodeFile(FileConfig.filesDir + book.cover)!!
        assertEquals(612, cover.width) // a US-letter page, one pixel a point

        // An upper-case .MD extension is accepted, the title is the name without its extension,
        // and the copy keeps the text unchanged.
        val md = tmp.newFile("NOTES.MD").apply { writeText("# 标题\n正文") }
        assertProgress(import(md))
        val mdMd5 = Md5Utils.getMd5String(md)
        assertEquals("NOTES", io { db.bookDao().getBookByMD5(mdMd5) }!!.title)
        assertEquals("md/$mdMd5/NOTES.MD", io { db.mdDao().getMdByMD5(mdMd5) }!!.mdFilePath)
        assertEquals("# 标题\n正文", File(FileConfig.mdDir + mdMd5, "NOTES.MD").readText())
    }

    @Test
    fun importsMobiAndAzw3ThroughTheMobiConverter() {
        val db = BookDatabase.database
        // Both extensions go through MobiReader to an unpacked EPUB. The type follows the
        // extension, and the stored Epub path is relative: filesDir plus that path must equal the
        // type's directory plus the MD5 plus a slash.
        listOf("fox.mobi" to Book.BookType.MOBI, "fox.azw3" to Book.BookType.AZW3).forEach { (name, type) ->
            val file = tmp.newFile(name)
            // The title includes the file name so that the two books differ.
            MobiReaderTest.writeMobi(file, "狐狸$name", "<html><body><p>fox</p></body></html>")
            assertProgress(import(file))
            val md5 = Md5Utils.getMd5String(file)
            val book = io { db.bookDao().getBookByMD5(md5) }!!
            assertEquals("狐狸$name", book.title)
            assertEquals(type, book.bookType)
            val dir = Book.BookType.getDirPathByBookType(type) + md5
            assertEquals("$dir/", FileConfig.filesDir + io { db.epubDao().getEpubByMD5(md5) }!!.epubFilePath)
            // A mimetype entry in the directory shows the converted EPUB was unpacked there.
            assertTrue(File(dir, "mimetype").exists())
        }
    }

    @Test
    fun brokenFileEndsWithImportFail() {
        // Plain text under an .epub name cannot be unzipped. import returns once ImportFail is
        // seen, and progress is not checked.
        val broken = tmp.newFile("broken.epub").apply { writeText("not a zip") }
        import(broken) { it is ImportFail }
    }

    companion object {
        /** A one-chapter EPUB 2 (with an NCX) by "Jane Doe" with [title] and, if given, the PNG [cover]; also used by the import-screen and share tests. */
        @JvmStatic
        fun writeEpub(file: File, title: String, cover: ByteArray? = null) {
            // Entries are written in order with the mimetype first, as the EPUB container format
            // expects.
            ZipOutputStream(file.outputStream()).use { zip ->
                fun put(name: String, bytes: ByteArray) { zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() }
                fun put(name: String, text: String) = put(name, text.toByteArray())
                // Without a cover both strings are empty, so the OPF has neither a cover meta nor
                // a manifest item for it.
                val (coverMeta, coverItem) = if (cover == null) "" to "" else
                    """<meta name="cover" content="cover"/>""" to """<item id="cover" href="cover.png" media-type="image/png"/>"""
                put("mimetype", "application/epub+zip")
                put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
                // The title goes into the XML unescaped, so it must not contain markup characters.
                // The identifier's id matches unique-identifier, and the spine names the NCX by
                // its manifest id.
                put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:opf="http://www.idpf.org/2007/opf"><dc:title>$title</dc:title><dc:creator opf:role="aut">Jane Doe</dc:creator><dc:language>zh</dc:language><dc:identifier id="id">b1</dc:identifier>$coverMeta</metadata>
                    <manifest>$coverItem<item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/></manifest><spine toc="ncx"><itemref idref="c1"/></spine></package>""")
                // The PNG lands at the href that the manifest item names, relative to the OPF.
                if (cover != null) put("OEBPS/cover.png", cover)
                // The NCX has one navigation point, which leads to the only chapter.
                put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>$title</text></docTitle><navMap><navPoint id="p1" playOrder="1"><navLabel><text>1</text></navLabel><content src="c1.xhtml"/></navPoint></navMap></ncx>""")
                put("OEBPS/c1.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>c1</title></head><body><p>1</p></body></html>""")
            }
        }
    }
}
