/*
 * Imports EPUB files. For each one it reads the metadata, unzips the file into a folder named by
 * the file's MD5, and adds a matching Epub and Book to the shared lists. Unzip progress reaches
 * the view model through EpubUnzipProgressCallback, and a counter bump posted to the UI thread
 * marks each finished file. After the loop the lists are written in one go, Epub rows before
 * books, and ImportEpubBookSuccess reports success on the main thread.
 */
package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.Zip4jUtils
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.parser.epub.MyEpubReader
import com.drabelix.reader.util.Md5Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportEpubBookListTask(
    private val epubList: List<ImportBook>,
    private val books: MutableList<Book>,
    private val epubBooks: MutableList<Epub>,
    private val isDeleteFile: Boolean,
    private val model: ImportBookViewModel,
) {

    suspend fun run() {
        epubList.forEach {
            val epubBook = MyEpubReader.getBookLazy(File(it.bookFile.path))!!
            // The file's MD5 is the book id, so the same file always maps to the same extract
            // folder, Epub row and Book row.
            val bookId = Md5Utils.getMd5String(File(it.bookFile.path))
            val extractFolder = "${FileConfig.epubDir}$bookId${File.separator}"
            val extractFolderFile = File(extractFolder)
            if (!extractFolderFile.exists()) {
                extractFolderFile.mkdirs()
            }
            Zip4jUtils.unzip(
                File(extractFolder), File(it.bookFile.path),
                deleteSource = isDeleteFile,
                progressCallback = EpubUnzipProgressCallback(model)
            )
            // Posted after the unzip's progress posts, so the finished book is counted after them.
            ThreadUtils.runOnUiThread { model.importProgress++ }

            BookDatabase.getDatabase().fileSyncDao().insertFileSync(
                FileSync(
                    filePath = "${extractFolder}$bookId.epub".removePrefix(FileConfig.filesDir),
                    type = FileType.DIR,
                    operate = Operate(
                        type = OperateType.CREATE
                    )
                )
            )

            // The cover path is the extract folder relative to the files directory, plus the OPF
            // file's directory prefix, plus the cover image href. When there is no cover image or
            // its href is empty, "cover" is used instead.
            val imagePath = extractFolder.removePrefix(FileConfig.filesDir) +
                MyEpubReader.getPathPrefix(epubBook.opfResource.href) +
                (epubBook.coverImage?.href?.takeIf { it.isNotEmpty() } ?: "cover")
            epubBooks.add(
                Epub(
                    bookMD5 = bookId,
                    epubFilePath = extractFolder.removePrefix(FileConfig.filesDir),
                    operate = Operate(type = OperateType.CREATE),
                )
            )
            books.add(
                Book(
                    MD5 = bookId,
                    title = epubBook.title,
                    cover = imagePath,
                    author = epubBook.metadata.authors
                        .map { "${it.firstname}·${it.lastname}" },
                    language = epubBook.metadata.language,
                    publisher = epubBook.metadata.publishers,
                    subject = epubBook.metadata.subjects,
                    description = epubBook.metadata.descriptions,
                    path = extractFolder.removePrefix(FileConfig.filesDir),
                    bookType = it.bookFile.bookType,
                    editable = false,
                    operate = Operate(type = OperateType.CREATE)
                )
            )
        }
        // When no file was processed nothing is written, but success is still reported below.
        if (books.isNotEmpty()) {
            if (epubBooks.isNotEmpty()) {
                BookDatabase.getDatabase().epubDao().insertEpubList(epubBooks)
            }
            BookDatabase.getDatabase().bookDao().insertBookList(books)
        }
        // Switches to the main thread so the import state changes there, after all rows are
        // written.
        withContext(Dispatchers.Main) {
            ImportEpubBookSuccess(model)()
        }
    }

}
