/*
 * Converts a hand-built MOBI file to EPUB and checks that the result starts with the mimetype
 * entry and reads back with the title and chapter HTML. A second test checks that a file that is
 * not MOBI gives a non-zero result and no EPUB. writeMobi builds the input byte by byte with
 * ByteBuffer.
 */
package com.drabelix.reader.parser.mobi

import com.drabelix.reader.parser.epub.MyEpubReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.ZipFile

// Robolectric, as the importer runs: the native library then loads in the same class loader.
@RunWith(RobolectricTestRunner::class)
class MobiReaderTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun convertsMobiToEpubWithTheBooksText() {
        val mobi = tmp.newFile("book.mobi")
        writeMobi(mobi, "狐狸之书", "<html><head></head><body><h1>第一章</h1><p>The quick brown fox reads.</p></body></html>")
        val epub = File(tmp.root, "book.epub")

        // 0 means success; the failing test below expects any other value on error.
        assertEquals(0, MobiReader.convertMobiToEpub(mobi.path, epub.path))

        ZipFile(epub).use { zip ->
            assertEquals("mimetype", zip.entries().nextElement().name)
        }
        val book = MyEpubReader.getBookLazy(epub)!!
        assertEquals("狐狸之书", book.title)
        val chapter = String(book.spine.getResource(0).data)
        assertTrue(chapter, chapter.contains("<h1>第一章</h1><p>The quick brown fox reads.</p>"))
    }

    @Test
    fun notAMobiFileGivesAnErrorAndNoEpub() {
        val bad = tmp.newFile("bad.mobi").apply { writeText("not a mobi") }
        val epub = File(tmp.root, "bad.epub")

        assertTrue(MobiReader.convertMobiToEpub(bad.path, epub.path) != 0)
        assertTrue(!epub.exists())
    }

    companion object {
        /** A one-text-record, uncompressed, UTF-8 MOBI (PalmDB "BOOK"/"MOBI", MOBI header version 6); also used by the import tests. */
        @JvmStatic
        fun writeMobi(file: File, title: String, html: String) {
            val text = html.toByteArray()
            val name = title.toByteArray()
            // Record 0 holds 248 header bytes, the title and 2 more bytes, rounded up to a
            // multiple of 4: a 12-byte title gives 16 + 232 + 12 + 2 + 3 = 265, and 265 / 4 * 4 =
            // 264.
            val rec0 = ByteBuffer.allocate((16 + 232 + name.size + 2 + 3) / 4 * 4)
            rec0.putShort(1).putShort(0).putInt(text.size).putShort(1).putShort(4096).putInt(0)
            rec0.put("MOBI".toByteArray()).putInt(232).putInt(2).putInt(65001).putInt(1).putInt(6)
            repeat(10) { rec0.putInt(-1) } // orth .. extra5 indexes: not set
            // 16 + 232 and name.size give the offset where the title is written below and its
            // length.
            rec0.putInt(2).putInt(16 + 232).putInt(name.size).putInt(9).putInt(0).putInt(0).putInt(6).putInt(2)
            rec0.position(16 + 148); rec0.putInt(-1).putInt(-1) // no DRM
            rec0.position(16 + 176); rec0.putShort(1).putShort(1) // first/last text record
            rec0.position(16 + 228); rec0.putInt(-1) // no NCX index
            rec0.position(16 + 232); rec0.put(name)
            val records = listOf(rec0.array(), text)
            // The PalmDB file is a 78-byte header, an 8-byte entry per record, 2 gap bytes and
            // then the records; with two records the first one starts at 96.
            val pdb = ByteBuffer.allocate(78 + 8 * records.size + 2 + records.sumOf { it.size })
            pdb.put(name.copyOf(32)).position(60)
            pdb.put("BOOKMOBI".toByteArray()).position(76)
            pdb.putShort(records.size.toShort())
            var offset = 78 + 8 * records.size + 2
            records.forEachIndexed { i, r -> pdb.putInt(offset).putInt(2 * i); offset += r.size }
            pdb.putShort(0)
            records.forEach { pdb.put(it) }
            file.writeBytes(pdb.array())
        }
    }
}
