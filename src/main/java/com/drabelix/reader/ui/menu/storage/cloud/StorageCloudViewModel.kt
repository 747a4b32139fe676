/*
 * Builds one index of books keyed by MD5 from the local Room database and from each connected
 * cloud's CloudBook snapshot, and copies one book's rows and files between the device and a chosen
 * cloud. Each public call launches in viewModelScope, does its work inside
 * withContext(Dispatchers.IO) and reports back through callbacks once back on the scope's main
 * dispatcher. initCloudBooks fills md52SyncBookMap; pushCloudBook later adds the target type to
 * the pushed SyncBook's set. Pull and push pick a book's files with belongsTo, move the files
 * before any rows, and stop at the first SyncFail.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.sync.cloudBook.AwsCloudBookUtils
import com.drabelix.reader.sync.cloudBook.BaiduCloudBookUtils
import com.drabelix.reader.sync.cloudBook.WebDavCloudBookUtils
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncResult
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.ui.menu.storage.cloud.model.CloudBook
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cloud-books screen: every book of the bookshelf and of the connected clouds with the places
 * it is stored (-1 local, 0 WebDAV, 1 S3, 2 Baidu), and the copy of one book (its rows and files)
 * from a cloud to this device or from this device to a cloud.
 */
class StorageCloudViewModel : ViewModel() {

    /**
     * One helper per cloud type, kept for the view model's life and reused by every call.
     */
    val webDavCloudBookUtils = WebDavCloudBookUtils()
    val awsCloudBookUtils = AwsCloudBookUtils()
    val baiduCloudBookUtils = BaiduCloudBookUtils()

    /** md5 -> the book and where it is stored, in the order found. */
    val md52SyncBookMap = linkedMapOf<String, SyncBook>()

    fun initCloudBooks(start: () -> Unit, optionResult: (OptionResult<List<SyncBook>>) -> Unit) {
        viewModelScope.launch {
            initCloudBooksOnStart(start)
            try {
                withContext(Dispatchers.IO) {
                    // Cleared first because the per-book sets only grow; without it a repeat call
                    // would keep clouds that have since lost the book.
                    md52SyncBookMap.clear()
                    // Local books go in first, so the map's order is device books, then books
                    // found only in the clouds.
                    BookDatabase.database.bookDao().getBookList().forEach { addSyncBook(it, -1) }
                    // The enabled clouds are fetched at the same time; a disconnected one yields
                    // null and listOfNotNull drops it. If any fetch throws, withContext throws and
                    // the catch below reports OptionError. Example: a book with MD5 X on the
                    // device and in S3 ends with the set {-1, 1}.
                    val webDav = if (UserUsageConfig.webDavConnected) async { initCloudBooksWebDavDeferred() } else null
                    val aws = if (UserUsageConfig.s3Connected) async { initCloudBooksAwsDeferred() } else null
                    val baidu = if (UserUsageConfig.baiduConnected) async { initCloudBooksBaiduDeferred() } else null
                    // Awaited in a fixed order, WebDAV, S3, Baidu, so the map order does not
                    // depend on which fetch finishes first; only this coroutine writes to the map,
                    // after all fetches are done.
                    listOfNotNull(webDav?.await(), aws?.await(), baidu?.await()).forEach { cloudBook ->
                        cloudBook.bookList.forEach { addSyncBook(it, cloudBook.type) }
                    }
                }
                // Runs after withContext returns, so the result is delivered on the main
                // dispatcher.
                initCloudBooksOptionResult(optionResult)
            } catch (e: Exception) {
                optionResult(OptionError(message = e.message))
            }
        }
    }

    /** Copies one book from the cloud [type] to this device. */
    fun pullCloudBook(syncBook: SyncBook, type: Int, syncStateCallback: ((SyncBook, SyncState) -> Unit)?) {
        viewModelScope.launch {
            // The start state is reported before any network or database work begins.
            pullCloudBookStartCoroutine(syncStateCallback, syncBook)
            try {
                val state = withContext(Dispatchers.IO) {
                    // return@withContext makes the failure the block's value, skipping every step
                    // below.
                    val cloudBook = getCloudBook(type) ?: return@withContext SyncFail(message = "获取云端数据失败")
                    val md5 = syncBook.md5
                    val books = cloudBook.bookList.filter { it.MD5 == md5 }
                    val crawlBooks = cloudBook.crawlList.filter { it.getMD5() == md5 }
                    // The file rows are matched against the cloud's own Book rows, whose path and
                    // cover are the paths the files were stored under.
                    val fileSyncs = cloudBook.fileSyncList.filter { belongsTo(it, md5, books) }
                    // Any type other than WEB_DAV and AWS_S3 is treated as Baidu.
                    val pulled = when (type) {
                        SyncUtils.WEB_DAV -> webDavCloudBookUtils.pullFile(fileSyncs, progress(syncBook, syncStateCallback, false))
                        SyncUtils.AWS_S3 -> awsCloudBookUtils.pullFile(fileSyncs, progress(syncBook, syncStateCallback, false))
                        else -> baiduCloudBookUtils.pullFile(fileSyncs, progress(syncBook, syncStateCallback, false))
                    }
                    // Files come before rows: a pull that returns SyncFail inserts nothing, so no
                    // row is written for a file that did not arrive.
                    if (pulled is SyncFail) return@withContext pulled
                    val db = BookDatabase.database
                    db.bookDao().insertBookList(books)
                    db.epubDao().insertEpubList(cloudBook.epubList.filter { it.bookMD5 == md5 })
                    db.pdfDao().insertPdfList(cloudBook.pdfList.filter { it.bookMD5 == md5 })
                    db.mdDao().insertMdList(cloudBook.mdList.filter { it.bookMD5 == md5 })
                    db.onlineDao().insertOnlineList(cloudBook.onlineList.filter { it.bookMD5 == md5 })
                    db.crawlBookDao().insertCrawlBookList(crawlBooks)
                    // Only sources whose bookSourceUrl is the origin of one of this book's crawl
                    // rows are copied.
                    db.bookSourceDao().insertBookSourceList(
                        cloudBook.bookSourceList.filter { source -> crawlBooks.any { it.origin == source.bookSourceUrl } }
                    )
                    db.fileSyncDao().insertFileSyncList(fileSyncs)
                    // Null stands for success; the only other value the block gives is a SyncFail.
                    null
                }
                if (state is SyncFail) {
                    invokeErrorSyncStateCoroutine(syncStateCallback, syncBook, state.errorCode, state.message)
                } else {
                    pullCloudBookCompleteCoroutine(syncBook, syncStateCallback)
                }
            } catch (e: Exception) {
                // e.message may be null, so the error callback is given no code and possibly no
                // message.
                invokeErrorSyncStateCoroutine(syncStateCallback, syncBook, null, e.message)
            }
        }
    }

    /** Copies one book from this device to the cloud [type]: its files, then its rows in the cloud's JSONs. */
    fun pushCloudBook(syncBook: SyncBook, type: Int, syncStateCallback: ((SyncBook, SyncState) -> Unit)?) {
        viewModelScope.launch {
            // The same start callback as pulling reports that this book's transfer has begun.
            pullCloudBookStartCoroutine(syncStateCallback, syncBook)
            try {
                val error: SyncFail? = withContext(Dispatchers.IO) {
                    val md5 = syncBook.md5
                    val db = BookDatabase.database
                    // A book missing from the device ends the push before anything is uploaded.
                    val book = db.bookDao().getBookByMD5(md5) ?: return@withContext SyncFail(message = "本地不存在该书")
                    // Only WebDAV is initialised here, before its snapshot is read; an init
                    // SyncError is turned into a SyncFail keeping its code and message.
                    if (type == SyncUtils.WEB_DAV) {
                        val init = webDavCloudBookUtils.initWebDav()
                        if (init is SyncError) return@withContext SyncFail(init.code, init.message)
                    }
                    // With no snapshot the cloud is treated as empty, so each uploaded JSON holds
                    // only this book's rows.
                    val cloud = getCloudBook(type) ?: CloudBook(
                        type, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList()
                    )
                    val crawlBooks = db.crawlBookDao().getCrawlBookList().filter { it.getMD5() == md5 }
                    // The local Book is passed so the file rows for its path and cover are
                    // included as well as those named by the MD5.
                    val fileSyncs = db.fileSyncDao().getFileSyncList().filter { belongsTo(it, md5, listOf(book)) }
                    val pushed = when (type) {
                        SyncUtils.WEB_DAV -> webDavCloudBookUtils.pushFile(fileSyncs, progress(syncBook, syncStateCallback, true))
                        SyncUtils.AWS_S3 -> awsCloudBookUtils.pushFile(fileSyncs, progress(syncBook, syncStateCallback, true))
                        else -> baiduCloudBookUtils.pushFile(fileSyncs, progress(syncBook, syncStateCallback, true))
                    }
                    // As in pulling, files go first and a failed file push uploads no JSON.
                    if (pushed is SyncFail) return@withContext pushed
                    // Each list drops the cloud's rows for this MD5 and appends the local ones.
                    // Example: cloud books [A, X-old] and local X give [A, X]. Book sources kept
                    // are those not used by this book's crawl rows plus the local ones it uses;
                    // file rows are replaced by filePath. All eight uploads run even if an earlier
                    // one fails.
                    val results = listOf(
                        uploadJson(type, cloud.bookList.filter { it.MD5 != md5 } + book),
                        uploadJson(type, cloud.epubList.filter { it.bookMD5 != md5 } + listOfNotNull(db.epubDao().getEpubByMD5(md5))),
                        uploadJson(type, cloud.pdfList.filter { it.bookMD5 != md5 } + listOfNotNull(db.pdfDao().getPdfByMD5(md5))),
                        uploadJson(type, cloud.mdList.filter { it.bookMD5 != md5 } + listOfNotNull(db.mdDao().getMdByMD5(md5))),
                        uploadJson(type, cloud.onlineList.filter { it.bookMD5 != md5 } + listOfNotNull(db.onlineDao().getOnlineByMD5(md5))),
                        uploadJson(type, cloud.crawlList.filter { it.getMD5() != md5 } + crawlBooks),
                        uploadJson(type, cloud.bookSourceList.filter { source -> crawlBooks.none { it.origin == source.bookSourceUrl } } +
                                db.bookSourceDao().getBookSourceList().filter { source -> crawlBooks.any { it.origin == source.bookSourceUrl } }),
                        uploadJson(type, cloud.fileSyncList.filter { old -> fileSyncs.none { it.filePath == old.filePath } } + fileSyncs),
                    )
                    // Only the first SyncError is reported; later ones are dropped.
                    results.filterIsInstance<SyncError>().firstOrNull()?.let { SyncFail(it.code, it.message) }
                }
                if (error != null) {
                    invokeErrorSyncStateCoroutine(syncStateCallback, syncBook, error.errorCode, error.message)
                } else {
                    // The type is added only after every upload succeeded, on the main dispatcher,
                    // so the caller sees the new location when SyncComplete arrives.
                    syncBook.syncTypeList.add(type)
                    syncStateCallback?.invoke(syncBook, com.drabelix.reader.sync.syncBase.SyncComplete)
                }
            } catch (e: Exception) {
                invokeErrorSyncStateCoroutine(syncStateCallback, syncBook, null, e.message)
            }
        }
    }

    /**
     * The first source seen for an MD5 sets its title; a type added twice stays once because the
     * locations are a set.
     */
    private fun addSyncBook(book: Book, type: Int) {
        md52SyncBookMap.getOrPut(book.MD5) { SyncBook(book.MD5, book.title, mutableSetOf()) }.syncTypeList.add(type)
    }

    /**
     * Any type other than WEB_DAV and AWS_S3 reads the Baidu snapshot; null means no data was
     * obtained.
     */
    private suspend fun getCloudBook(type: Int): CloudBook? = when (type) {
        SyncUtils.WEB_DAV -> webDavCloudBookUtils.getCloudBook()
        SyncUtils.AWS_S3 -> awsCloudBookUtils.getCloudBook()
        else -> baiduCloudBookUtils.getCloudBook()
    }

    /** The book's files: its own file or folder (named by its md5), and its file and cover paths. */
    private fun belongsTo(fileSync: FileSync, md5: String, books: List<Book>): Boolean =
        fileSync.fileMD5 == md5 || fileSync.filePath.contains(md5) ||
                books.any { fileSync.filePath == it.path || fileSync.filePath == it.cover }

    /**
     * inline with reified T so each call site keeps its element type when passing the list on.
     */
    private suspend inline fun <reified T> uploadJson(type: Int, list: List<T>): SyncResult<Unit> = when (type) {
        SyncUtils.WEB_DAV -> webDavCloudBookUtils.createJsonFileToSync(list)
        SyncUtils.AWS_S3 -> awsCloudBookUtils.createJsonFileToSync(list)
        else -> baiduCloudBookUtils.createJsonFileToSync(list)
    }

    /** Averages the per-file progress of one book and reports it on the main thread. */
    private fun progress(
        syncBook: SyncBook,
        syncStateCallback: ((SyncBook, SyncState) -> Unit)?,
        upload: Boolean,
    ): (FileSync, Double) -> Unit {
        // One map per transfer, captured by the returned lambda and keyed by FileSync, so repeated
        // reports for a file overwrite its value. total counts only files that have reported so
        // far. Example: two files, one at progressComplete and one at 0.5, give completeCount 1,
        // total 2, average of the two values.
        val fileSync2ProgressMap = mutableMapOf<FileSync, Double>()
        return { fileSync, progress ->
            fileSync2ProgressMap[fileSync] = progress
            val completeCount = fileSync2ProgressMap.values.count { it == SyncUtils.progressComplete }
            val average = fileSync2ProgressMap.values.average()
            val total = fileSync2ProgressMap.size
            // The counts are taken on the calling thread and only the callback is posted to the UI
            // thread.
            ThreadUtils.runOnUiThread {
                syncStateCallback?.invoke(
                    syncBook,
                    if (upload) SyncUploadProgress(completeCount, total, average)
                    else SyncDownloadProgress(completeCount, total, average)
                )
            }
        }
    }
}
