package com.drabelix.reader.ui.importFile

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

/**
 * Unzips each EPUB into its own folder, then appends Epub and Book rows to the caller's lists
 * before saving them.
 */
internal class ImportEpubBookListTask(
    private val epubList: List<ImportBook>,
    private val books: MutableList<Book>,
    private val epubBooks: MutableList<Epub>,
    private val isDeleteFile: Boolean,
    private val model: ImportBookViewModel,
) {

    suspend fun run() {
        epubList.forEach {
            // Metadata and hash are read from the source file before Zip4jUtils.unzip, which
            // receives isDeleteFile.
            val epubBook = MyEpubReader.getBookLazy(File(it.bookFile.path))
            // The id comes from the file, so importing the same file twice reuses one id and one
            // folder.
            val bookId = Md5Utils.getMd5String(File(it.bookFile.path))
            // The trailing separator lets file names be appended directly.
            val extractFolder = "${FileConfig.getEpubDir()}$bookId${File.separator}"
            val extractFolderFile = File(extractFolder)
            if (!extractFolderFile.exists()) {
                extractFolderFile.mkdirs()
            }
            Zip4jUtils.unzip(
                File(extractFolder), File(it.bookFile.path),
                isDeleteFile = isDeleteFile,
                onProgress = EpubUnzipProgressCallback(model)
            )

            BookDatabase.getDatabase().fileSyncDao().insertFileSync(
                FileSync(
                    file = "${extractFolder}$bookId.epub".removePrefix(FileConfig.getFilesDir()),
                    fileType = FileType.DIR,
                    Operate(
                        operateType = OperateType.CREATE
                    )
                )
            )

            // The cover is the folder, plus the OPF file's path prefix, plus the cover href. It
            // falls back to "cover" when there is no cover image or its href is empty.
            val imagePath = extractFolder.removePrefix(FileConfig.getFilesDir()) +
                MyEpubReader.getPathPrefix(epubBook.opfResource.href) +
                (epubBook.coverImage?.href?.takeIf { it.isNotEmpty() } ?: "cover")
            epubBooks.add(
                Epub(
                    id = bookId,
                    path = extractFolder.removePrefix(FileConfig.getFilesDir()),
                    operate = Operate(operateType = OperateType.CREATE),
                )
            )
            books.add(
                Book(
                    id = bookId,
                    title = epubBook.title,
                    cover = imagePath,
                    authors = epubBook.metadata.authors
                        .map { "${it.firstname}·${it.lastname}" },
                    language = epubBook.metadata.language,
                    publishers = epubBook.metadata.publishers,
                    subject = epubBook.metadata.subjects,
                    descriptions = epubBook.metadata.descriptions,
                    path = extractFolder.removePrefix(FileConfig.getFilesDir()),
                    bookType = it.bookFile.bookType,
                    isDelete = false,
                    operate = Operate(operateType = OperateType.CREATE)
                )
            )
        }
        // Epub rows are written before book rows, and only when some book was produced.
        if (books.isNotEmpty()) {
            if (epubBooks.isNotEmpty()) {
                BookDatabase.getDatabase().epubDao().insertEpubList(epubBooks)
            }
            BookDatabase.getDatabase().bookDao().insertBookList(books)
        }
        // Success is reported on the main thread even for an empty list.
        withContext(Dispatchers.Main) {
            ImportEpubBookSuccess(model)()
        }
    }

}
