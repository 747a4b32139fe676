/*
 * Finishes adding an online book once its cover download ends. A success with an existing file
 * sets the book's cover to that file's path relative to FileConfig.filesDir and queues the cover
 * for file sync, while a failure leaves the cover as it was. In both cases the Online and Book
 * rows are saved on the calling thread and OptionSuccess is delivered on the UI thread.
 */
package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.http.download.DownloadFail
import com.drabelix.reader.http.download.DownloadState
import com.drabelix.reader.http.download.DownloadSuccess

class ImportOnlineNovelDownloadCallback(
    private val book: Book, private val onLine: Online,
    private val optionResult: (OptionResult<Book>) -> Unit
) :
    (DownloadState) -> Unit {
    override fun invoke(downloadState: DownloadState) {
        when (downloadState) {
            is DownloadSuccess -> {
                // A success whose file is null or missing saves nothing and never calls
                // optionResult.
                downloadState.file?.let {
                    if (it.exists()) {
                        val coverPath = it.path.removePrefix(FileConfig.filesDir)
                        book.cover = coverPath
                        BookDatabase.getDatabase().fileSyncDao()
                            .insertFileSync(
                                FileSync(
                                    filePath = coverPath,
                                    type = FileType.FILE,
                                    operate = Operate(type = OperateType.CREATE)
                                )
                            )
                        // The Online row is written before the Book row in both branches.
                        BookDatabase.getDatabase().onlineDao().insertOnlineList(listOf(onLine))
                        BookDatabase.getDatabase().bookDao().insertBookList(listOf(book))
                        ThreadUtils.runOnUiThread {
                            optionResult(
                                OptionSuccess(
                                    book
                                )
                            )
                        }
                    }
                }
            }
            is DownloadFail -> {
                // A failed cover download still saves the book and reports success, so the import
                // itself does not fail.
                BookDatabase.getDatabase().onlineDao().insertOnlineList(listOf(onLine))
                BookDatabase.getDatabase().bookDao().insertBookList(listOf(book))
                ThreadUtils.runOnUiThread {
                    optionResult(
                        OptionSuccess(
                            book
                        )
                    )
                }
            }
            else -> {}
        }
    }
}
