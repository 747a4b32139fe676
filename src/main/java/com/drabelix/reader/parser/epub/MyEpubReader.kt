/*
 * Loads EPUB books into epublib Book objects from a file, a stream, a zip file read lazily, or an
 * unpacked directory, and offers thin accessors over a loaded Book. Stream loading returns null on
 * any exception and closes the stream in every case, while the lazy and directory loaders let
 * exceptions reach the caller. getPathPrefix only does string work on an OPF href.
 */
package com.drabelix.reader.parser.epub

import com.drabelix.epublib.EpubReaderReplenish
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import net.sf.jazzlib.ZipFile
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.domain.Metadata
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.domain.Resources
import nl.siegmann.epublib.domain.Spine
import nl.siegmann.epublib.domain.TableOfContents
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.service.MediatypeService

object MyEpubReader {
    fun getBook(file: File): Book? {
        // The stream opened here is closed by the finally block of the stream overload.
        return getBook(FileInputStream(file))
    }
    fun getBook(inputStream: InputStream): Book? {
        try {
            return EpubReader().readEpub(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse failure becomes null instead of an exception, so callers must check for
            // null.
            return null
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun getBookLazy(file: File): Book? {
        return EpubReader().readEpubLazy(ZipFile(file), null)
    }

    fun getBookLazyWithImg(file: File): Book? {
        // Resources of the listed media types are left for lazy loading. Bitmap image types are
        // not in the list, so they are read eagerly.
        return EpubReader().readEpubLazy(ZipFile(file), null,
            listOf(MediatypeService.XHTML, MediatypeService.EPUB, MediatypeService.CSS, MediatypeService.SVG, MediatypeService.TTF, MediatypeService.NCX, MediatypeService.XPGT, MediatypeService.OPENTYPE, MediatypeService.WOFF, MediatypeService.SMIL, MediatypeService.PLS, MediatypeService.JAVASCRIPT, MediatypeService.MP3, MediatypeService.MP4, MediatypeService.OGG))
    }

    fun getBook(dirPath: String): Book {
        return EpubReaderReplenish().readEpubByDir(dirPath)
    }

    /**
     * A call that passes only a path resolves to the one-argument overload above, because Kotlin
     * prefers the candidate that needs no default arguments.
     */
    fun getBook(dirPath: String, lazyLoadedTypes: List<MediaType> = emptyList()): Book {
         return EpubReaderReplenish().readEpubByDir(dirPath, lazyLoadedTypes)
    }

    fun getMetadata(epubBook: Book): Metadata {
        return epubBook.metadata
    }

    fun getResource(epubBook: Book): Resources {
        return epubBook.resources
    }

    fun getAllHref(epubBook: Book): Collection<String> {
        return getAllHref(getResource(epubBook))
    }

    fun getAllHref(resources: Resources): Collection<String> {
        return resources.getAllHrefs()
    }

    fun getContents(epubBook: Book): List<Resource> {
        return epubBook.contents
    }

    fun getSpine(epubBook: Book): Spine {
        return epubBook.spine
    }

    fun getTableOfContents(epubBook: Book): TableOfContents {
        return epubBook.tableOfContents
    }

    /**
     * 获取opf文件的前缀目录。
     *
     * @param opfResourceHref opf文件的href
     * @return opf文件的前缀目录
     */
    fun getPathPrefix(opfResourceHref: String): String {
        // For "OEBPS/content.opf", lastIndexOf gives 5 and the result is "OEBPS/". A href with no
        // slash gives -1 + 1 = 0, so the result is substring(0, 0).
        return opfResourceHref.substring(0, opfResourceHref.lastIndexOf("/") + 1)
    }

}
