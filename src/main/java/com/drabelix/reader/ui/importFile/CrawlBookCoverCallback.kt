/*
 * Handles the result of a crawl book's cover download, then saves the book and its crawl record
 * through ImportCrawlBookTask.insertCrawlBook, which posts the success to optionResult on the UI
 * thread. If the download succeeds and the file exists on disk, the book's cover is first replaced
 * by the file's path relative to the files directory, and a file sync entry is recorded for it.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.base.helper.OptionResult
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.http.download.DownloadFail
import com.drabelix.reader.http.download.DownloadState
import com.drabelix.reader.http.download.DownloadSuccess

internal class CrawlBookCoverCallback(
    private val book: Book,
    private val crawlBook: CrawlBook,
    private val optionResult: ((OptionResult<Book>) -> Unit)
) : Function1<DownloadState, Unit> {

    override fun invoke(downloadState: DownloadState) {
        when (downloadState) {
            is DownloadSuccess -> {
                val file = downloadState.file
                // If the download succeeds but has no file, or the file is missing, nothing is
                // saved and optionResult is not called.
                if (file != null && file.exists()) {
                    val coverUrl = file.path.removePrefix(FileConfig.filesDir)
                    book.cover = coverUrl
                    BookDatabase.getDatabase().fileSyncDao().insertFileSync(
                        FileSync(
                            coverUrl, type = FileType.FILE, operate = Operate(
                                type = OperateType.CREATE
                            )
                        )
                    )
                    ImportCrawlBookTask.insertCrawlBook(
                        crawlBook, book, optionResult
                    )
                }
            }
            is DownloadFail -> {
                // On failure the book is still saved, keeping the remote cover URL that
                // ImportCrawlBookTask set.
                ImportCrawlBookTask.insertCrawlBook(crawlBook, book, optionResult)
            }
            else -> {}
        }
    }
}
