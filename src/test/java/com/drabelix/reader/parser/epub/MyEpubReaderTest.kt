/*
 * Lays out an unzipped EPUB 2 folder by hand: a container file pointing at the OPF, and an OPF
 * listing an NCX, two chapters and one binary item. It then checks that MyEpubReader.getBook,
 * given the folder path, reads the title, the spine order, the NCX labels and the binary's bytes.
 */
package com.drabelix.reader.parser.epub

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class MyEpubReaderTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun readsTitleSpineAndTocFromUnzippedFolder() {
        val dir = tmp.newFolder("book")
        // Creates missing parent folders, so paths such as META-INF/container.xml can be written
        // directly.
        fun put(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs() }.writeText(text)
        put("mimetype", "application/epub+zip")
        put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
        // The NCX and data.bin are in the manifest but not in the spine, so the spine must hold
        // exactly c1 and c2.
        put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>测试之书</dc:title><dc:identifier id="id">b1</dc:identifier></metadata>
            <manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="c2.xhtml" media-type="application/xhtml+xml"/><item id="d" href="data.bin" media-type="application/octet-stream"/></manifest>
            <spine toc="ncx"><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
        put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>测试之书</text></docTitle><navMap>
            <navPoint id="n1" playOrder="1"><navLabel><text>第一章</text></navLabel><content src="c1.xhtml"/></navPoint>
            <navPoint id="n2" playOrder="2"><navLabel><text>第二章</text></navLabel><content src="c2.xhtml"/></navPoint></navMap></ncx>""")
        for (i in 1..2) put("OEBPS/c$i.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>c$i</title></head><body><p>$i</p></body></html>""")

        // A binary resource of a type that is not loaded lazily keeps its bytes.
        val bytes = ByteArray(256) { it.toByte() }
        File(dir, "OEBPS/data.bin").writeBytes(bytes)

        val book = MyEpubReader.getBook(dir.path)

        assertEquals("测试之书", book.title)
        // Hrefs are relative to the OPF folder, OEBPS.
        assertEquals(listOf("c1.xhtml", "c2.xhtml"), book.spine.spineReferences.map { it.resource.href })
        assertEquals(listOf("第一章", "第二章"), book.tableOfContents.tocReferences.map { it.title })
        // The arrays are compared as lists, because ByteArray equality is by identity.
        assertEquals(bytes.toList(), book.resources.all.single { it.href.endsWith("data.bin") }.data.toList())
    }
}
