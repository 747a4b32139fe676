/*
 * Converts each text file into an EPUB, unpacks it into a directory named by the file's MD5, and
 * builds Book and Epub records plus a FileSync row. Records are appended to the caller's lists and
 * inserted in batch after every file is handled. Empty files and files with no chapters are
 * skipped. A file that throws while being written or unpacked is logged and skipped. Success is
 * then reported on the main thread.
 */
package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.ZipUtils
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.parser.txt.TxtReader
import com.drabelix.reader.util.EncodingUtils
import com.drabelix.reader.util.Md5Utils

import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

import kotlin.io.readLines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import nl.siegmann.epublib.domain.Book as EpubBook
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.epub.EpubWriter

import timber.log.Timber

/**
 * File reading, unzipping and database work run on the caller's dispatcher, and only the final
 * callback switches to Main.
 */
suspend fun importTxtBookListCoroutine(
    txtList: MutableList<ImportBook>,
    books: MutableList<Book>,
    epubs: MutableList<Epub>,
    txtReader: TxtReader,
    model: ImportBookViewModel
) {
    txtList.forEach {
        val file = File(it.bookFile.path)
        // The detected charset is used both to read the lines and to parse chapters.
        val encoding = EncodingUtils().getEncoding(file)
        val chapterList = file.readLines(encoding)
        if (chapterList.isNotEmpty()) {
            val epubBook = EpubBook()
            val md5 = Md5Utils.getMd5String(file)
            // Identical text content gives the same MD5, so it maps to the same directory.
            val bookDir = FileConfig.txtDir + md5 + File.separator
            val dirFile = File(bookDir)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            //解析成章集合
            val chapters = txtReader.getChapterList(chapterList, encoding)
            if (chapters.isNotEmpty()) {
                // Title is the file name without its last extension, e.g. "/sd/My Novel.txt"
                // becomes "My Novel".
                epubBook.metadata.addTitle(
                    it.bookFile.path.substringAfterLast(File.separator)
                        .substringBeforeLast(".")
                )
                try {
                    val epubWriter = EpubWriter()
                    val epubPath =
                        bookDir + it.bookFile.path.substringAfterLast(File.separator)
                            .substringBeforeLast(".") + ".epub"
                    val epubFile = File(epubPath)
                    // Each chapter becomes one section, with its HTML encoded in the platform
                    // default charset rather than the detected source encoding.
                    chapters.forEach { c ->
                        epubBook.addSection(c.title, Resource(c.data?.html()?.toByteArray(Charset.defaultCharset()), c.href))
                    }
                    epubWriter.write(epubBook, FileOutputStream(epubFile))
                    // Unpacks the written EPUB into bookDir with deleteSource set, and passes
                    // unzip progress to the view model.
                    ZipUtils.unzip(bookDir, epubFile, deleteSource = true, progressCallback = importTxtProgressCallback(model))
                    // importProgress is incremented on the UI thread, once for each converted
                    // file.
                    ThreadUtils.runOnUiThread { model.importProgress++ }
                    BookDatabase.getDatabase().fileSyncDao().insertFileSync(
                        FileSync(
                            (bookDir + md5 + ".epub").removePrefix(
                                FileConfig.filesDir
                            ), type = FileType.DIR, operate = Operate(type = OperateType.CREATE)
                        )
                    )
                    // Paths are stored relative to filesDir, e.g. with filesDir "/f/" and bookDir
                    // "/f/txt/m/" the path is "txt/m/" and the cover is "txt/m/cover".
                    val epub = Epub(
                        md5,
                        bookDir.removePrefix(FileConfig.filesDir),
                        operate = Operate(type = OperateType.CREATE)
                    )
                    epubs.add(epub)
                    val book = Book(
                        md5, epubBook.title,
                        path = bookDir.removePrefix(FileConfig.filesDir),
                        cover = bookDir.removePrefix(FileConfig.filesDir) + "cover",
                        bookType = it.bookFile.bookType,
                        editable = true,
                        operate = Operate(type = OperateType.CREATE)
                    )
                    books.add(book)
                } catch (e: Exception) {
                    // Only this file is dropped and the loop moves on, but any files already
                    // written to bookDir stay.
                    Timber.e(e)
                }
            }
        }
    }
    // Inserts happen once, and only if at least one book exists; epubs is checked separately
    // because the caller supplies both lists.
    if (books.isNotEmpty()) {
        if (epubs.isNotEmpty()) {
            BookDatabase.getDatabase().epubDao().insertEpubList(epubs)
        }
        BookDatabase.getDatabase().bookDao().insertBookList(books)
    }
    // Success is reported even when no file produced a book.
    withContext(Dispatchers.Main){
        importTxtSuccess(model)
    }
}
