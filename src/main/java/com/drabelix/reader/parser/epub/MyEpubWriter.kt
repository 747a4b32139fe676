/*
 * Writes a book's OPF package document and NCX table of contents to files with epublib's writers,
 * then passes each finished file to FileSyncUtils.fileSyncUpdate. Before writing, writerOpf
 * rebuilds the resource list in depth-first TOC order and renames each resource the TOC reaches as
 * item_N. currentIndex is object-wide state that writerOpf resets and getResourcesList advances.
 */
package com.drabelix.reader.parser.epub

import com.drabelix.reader.sync.syncBase.FileSyncUtils
import java.io.File
import java.io.FileOutputStream
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.domain.TOCReference
import nl.siegmann.epublib.epub.EpubProcessorSupport
import nl.siegmann.epublib.epub.EpubWriter
import nl.siegmann.epublib.epub.NCXDocument
import nl.siegmann.epublib.epub.PackageDocumentWriter
import org.xmlpull.v1.XmlSerializer

object MyEpubWriter {


    /** 序号  */
    var currentIndex: Int = 0

    suspend fun writerOpf(epubBook: Book, file: File) {
        val epubWriter = EpubWriter()

        FileOutputStream(file).use { out ->

            val resources: MutableList<Resource> = mutableListOf()
            currentIndex = 0
            getResourcesList(resources, epubBook.tableOfContents.tocReferences)
            // Resources the TOC does not reach (images, CSS, fonts, other chapters) stay in the
            // manifest after the TOC's own.
            resources.addAll(epubBook.resources.all.filter { r -> resources.none { it.href == r.href } })
            epubBook.resources.set(resources) //Resource的id按目录顺序命名


            val xmlSerializer: XmlSerializer = EpubProcessorSupport.createXmlSerializer(out)
            // Flushing before use closes the stream pushes any output the serializer has buffered
            // into the file.
            PackageDocumentWriter.write(epubWriter, xmlSerializer, epubBook)
            xmlSerializer.flush()
        }
        // This runs after use has closed the stream, so the sync sees the finished file.
        FileSyncUtils.fileSyncUpdate(file)
    }

    suspend fun writerToc(epubBook: Book, file: File) {
        FileOutputStream(file).use { out ->


            val xmlSerializer: XmlSerializer = EpubProcessorSupport.createXmlSerializer(out)
            NCXDocument.write(xmlSerializer, epubBook)

            xmlSerializer.flush()
        }
        FileSyncUtils.fileSyncUpdate(file)
    }

    private fun getResourcesList(resources: MutableList<Resource>, tocReferences: List<TOCReference>) {
        for (tocReference in tocReferences) {
            // Numbering is pre-increment and depth-first. For a TOC of [A [A1, A2], B], A becomes
            // item_1, A1 item_2, A2 item_3 and B item_4.
            currentIndex++
            val resource: Resource = tocReference.resource!!
            resource.id = "item_$currentIndex"
            resources.add(resource)

            if (tocReference.children.isNotEmpty()) {
                getResourcesList(resources, tocReference.children)
            }
        }
    }
}
