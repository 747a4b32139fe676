/*
 * Copies each file in the given import list into a folder under FileConfig.mdDir named by the
 * file's MD5 digest, records each copy for file sync, and appends matching Md and Book rows to the
 * caller's lists. Identical content therefore maps to one folder and one id. Rows go to the
 * database in one batch after the loop, progress is posted to the UI thread once per file, and
 * ImportMdBookSuccess runs on the main dispatcher last.
 */
package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.util.Md5Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImportBookViewModel.importMdBookList(
    mdList: List<ImportBook>,
    books: MutableList<Book>,
    mdBooks: MutableList<Md>
) {
    mdList.forEach {
        val file = File(it.bookFile.path)
        val fileMd5 = Md5Utils.getMd5String(file)
        val bookPath = "${FileConfig.mdDir}$fileMd5${File.separator}"
        val bookDirFile = File(bookPath)
        if (!bookDirFile.exists()) {
            bookDirFile.mkdirs()
        }
        val bookFilePath = "$bookPath${file.name}"
        val destFile = File(bookFilePath)
        // A copy left by an earlier import of the same content is replaced rather than appended
        // to.
        if (destFile.exists()) {
            destFile.delete()
        }
        destFile.createNewFile()
        file.inputStream().use { fio ->
            destFile.outputStream().use { output ->
                fio.copyTo(output)
            }
        }

        // Stored paths drop the FileConfig.filesDir prefix, so rows hold them relative to that
        // root.
        BookDatabase.getDatabase().fileSyncDao()
            .insertFileSync(
                FileSync(
                    bookFilePath.removePrefix(FileConfig.filesDir),
                    type = FileType.FILE,
                    operate = Operate(type = OperateType.CREATE)
                )
            )
        // Only the cover path is built here; no image is written to it.
        val bookCoverFile = "$bookPath${file.nameWithoutExtension}.jpg"

        mdBooks.add(
            Md(
                fileMd5,
                bookFilePath.removePrefix(FileConfig.filesDir),
                Operate(type = OperateType.CREATE)
            )
        )
        books.add(
            Book(
                fileMd5,
                file.nameWithoutExtension,
                path = bookFilePath.removePrefix(FileConfig.filesDir),
                cover = bookCoverFile.removePrefix(FileConfig.filesDir),
                bookType = it.bookFile.bookType,
                editable = false,
                operate = Operate(type = OperateType.CREATE)
            )
        )

        ThreadUtils.runOnUiThread {
            importProgress++
            setImportState(ImportProgress((importProgress / importTotal)))
        }
    }

    // Md rows are inserted only when Book rows exist, and both lists may already hold entries the
    // caller added before this call.
    if (books.isNotEmpty()) {
        if (mdBooks.isNotEmpty()) {
            BookDatabase.getDatabase().mdDao().insertMdList(mdBooks)
        }
        BookDatabase.getDatabase().bookDao().insertBookList(books)
    }
    withContext(Dispatchers.Main) {
        ImportMdBookSuccess(this@importMdBookList)()
    }
}
