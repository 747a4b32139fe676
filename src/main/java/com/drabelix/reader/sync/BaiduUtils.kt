/*
 * Two-way sync between the app's files directory, its sync database tables and Baidu cloud
 * storage. sync is the entry point. It downloads the remote file index and merges it with the
 * local FileSync table in syncFile, then runs syncDatabase for each table JSON. File transfers go
 * through pullFile and pushFile, and each table goes through its own merge method. Every network
 * call gets a fresh token from BaiduOauthManager, and every merged list is uploaded again through
 * createJsonFileToSync. Progress and final states reach the caller only through the optional
 * SyncState callback.
 */
package com.drabelix.reader.sync

import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.Zip4jUtils
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.sync.syncBaidu.download.BaiduDownloader
import com.drabelix.reader.sync.syncBaidu.download.DownloadCallback
import com.drabelix.reader.sync.syncBaidu.oauth.BaiduOauthManager
import com.drabelix.reader.sync.syncBaidu.oauth.UserInfoResultError
import com.drabelix.reader.sync.syncBaidu.oauth.UserInfoResultSuccess
import com.drabelix.reader.sync.syncBaidu.upload.BaiduUploader
import com.drabelix.reader.sync.syncBase.BaseSync
import com.drabelix.reader.sync.syncBase.DataBaseSyncUtils
import com.drabelix.reader.sync.syncBase.SYNC_ERROR
import com.drabelix.reader.sync.syncBase.SYNC_SUCCESS
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncProgress
import com.drabelix.reader.sync.syncBase.SyncResult
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncSuccess
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.google.gson.Gson
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Syncs the reader's files and database tables with Baidu cloud storage. Every remote path is
 * BASE_CLOUD_PATH plus a path relative to FileConfig.filesDir.
 */
open class BaiduUtils : BaseSync() {

    /**
     * Remote root for every upload and download. Relative paths and JSON names are appended to it
     * directly, with no separator added between them.
     */
    val BASE_CLOUD_PATH = "/apps/reader/"

    /**
     * Sends SyncStart first. In every branch that returns, it then sends exactly one SyncFail or
     * SyncComplete, with SyncProgress in between while files transfer. File sync must finish with
     * SyncComplete before any table is merged. Any other state from syncFile ends the run as
     * SyncComplete and leaves the tables untouched.
     */
    suspend fun sync(syncStateCallback: ((SyncState) -> Unit)? = null) {
        syncStateCallback?.invoke(SyncStart)
        //0.准备备份路径JSON文件
        val fileSyncJsonUrl = BASE_CLOUD_PATH + fileSyncJson
        val localFileSyncJsonPath = FileConfig.filesDir + fileSyncJson

        // The remote index overwrites the local copy at the same relative name. On SyncSuccess its
        // File is passed on, and a null data value tells syncFile there is no remote index.
        val fileSyncResult = downloadFile(fileSyncJsonUrl, localFileSyncJsonPath)
        val fileSyncJsonFile = if (fileSyncResult is SyncSuccess) {
            fileSyncResult.data
        } else if (fileSyncResult is SyncError) {
            syncStateCallback?.invoke(SyncFail(fileSyncResult.code, fileSyncResult.message))
            return
        } else {
            syncStateCallback?.invoke(SyncComplete)
            return
        }
        // Any SyncProgress emitted here comes from syncFile's reporters. Only the final state
        // returned here decides whether the table step runs.
        val syncState = syncFile(fileSyncJsonFile, syncStateCallback)

        if (syncState is SyncFail) {
            syncStateCallback?.invoke(syncState)
            return
        } else if (syncState !is SyncComplete) {
            syncStateCallback?.invoke(SyncComplete)
            return
        }

        // Tables are merged in the order of bookSyncJsonList. If one fails, the later tables are
        // skipped, but tables already merged keep their uploaded JSON.
        for (bookSyncJson in bookSyncJsonList) {
            val syncResult = syncDatabase(bookSyncJson, syncStateCallback)
            if (syncResult is SyncError) {
                syncStateCallback?.invoke(SyncFail(syncResult.code, syncResult.message))
                return
            }
        }
        syncStateCallback?.invoke(SyncComplete)
    }

    /**
     * Downloads one table's JSON to the same relative name under filesDir and passes it to the
     * matching merge method. A name that matches none of the known constants throws instead of
     * returning SyncError. That exception leaves sync without a terminal callback.
     */
    private suspend fun syncDatabase(
            jsonFileString: String,
            syncStateCallback: ((SyncState) -> Unit)? = null
    ): SyncResult<Unit> {
        val bookSyncJsonUrl = BASE_CLOUD_PATH + jsonFileString
        val localBookSyncJsonPath = FileConfig.filesDir + jsonFileString

        //0.准备备份路径JSON文件
        val fileSyncResult = downloadFile(bookSyncJsonUrl, localBookSyncJsonPath)
        // A download error ends this table at once, with nothing written to the database and
        // nothing uploaded.
        val fileSyncJsonFile = when (fileSyncResult) {
            is SyncSuccess -> fileSyncResult.data
            is SyncError -> {
                return fileSyncResult
            }
        }

        // The branches compare the string by equality with the JSON names from BaseSync. Each
        // branch both merges into the local table and uploads the result.
        return when (jsonFileString) {
            epubSyncJson -> syncEpubDatabase(fileSyncJsonFile)
            pdfSyncJson -> syncPdfDatabase(fileSyncJsonFile)
            mdSyncJson -> syncMdDatabase(fileSyncJsonFile)
            onlineSyncJson -> syncOnlineDatabase(fileSyncJsonFile)
            crawlBookSyncJson -> syncCrawlBookDatabase(fileSyncJsonFile)
            bookSourceSyncJson -> syncBookSourceDatabase(fileSyncJsonFile)
            bookSyncJson -> syncBookDatabase(fileSyncJsonFile)
            else -> throw Exception("无法生成相应的json文件:$jsonFileString")
        }
    }

    /**
     * Merges the remote FileSync index with the local FileSync table, keyed by filePath. For each
     * path the record with the larger operate.time wins, and equal times drop the path. Example:
     * remote a at 100 and local a at 200 pushes a; remote b at 300 and local b at 200 keeps remote
     * b; both at 100 syncs nothing. Remote deletes are only recorded, other remote winners are
     * pulled, and local winners are pushed. Directories go up before files, in chunks.
     */
    suspend fun syncFile(
        jsonFile: File?,
        syncStateCallback: ((SyncState) -> Unit)? = null
    ): SyncState {
        // The local table is read before any remote delete is written into it. The merge below
        // therefore compares against the table as it was when sync began.
        val currentFileSyncList = BookDatabase.getDatabase().fileSyncDao().getFileSyncList()

        // 检查 jsonFile 是否为 null 以及 currentFileSyncList 是否为空
        if (jsonFile == null && currentFileSyncList.isEmpty()) return SyncComplete

        // 读取远程文件的数据
        val remoteFileSyncMap = mutableMapOf<String, FileSync>()
        // Each value pairs the winning record with SYNC_REMOTE or SYNC_LOCAL, which tells the
        // merge which side it came from.
        val fileSyncMap = mutableMapOf<String, Pair<FileSync, Int>>()
        val pullFileList = mutableListOf<FileSync>()
        val pushFileList = mutableListOf<FileSync>()
        val fileSyncList = mutableListOf<FileSync>()
        (if (jsonFile == null) emptyList() else DataBaseSyncUtils.getListByFile(
            jsonFile,
            FileSync::class.java
        ) ?: emptyList())
            .forEach {
                fileSyncMap[it.filePath] = Pair(it, SYNC_REMOTE)
                // remoteFileSyncMap keeps the remote index as downloaded. Pushed records are added
                // to it chunk by chunk, and it becomes the new remote index.
                remoteFileSyncMap[it.filePath] = it
            }

        // 遍历本地文件数据集合，将最新的FileSync存入fileSyncMap
        currentFileSyncList.forEach {
            // A local record older than the remote one changes nothing, so the remote pair stays
            // and the path is pulled or recorded.
            val pair = fileSyncMap[it.filePath]
            if (pair == null) {
                // 远程没有相应的记录，存入本地记录
                fileSyncMap[it.filePath] = Pair(it, SYNC_LOCAL)
            } else if (pair.first.operate.time < it.operate.time) {
                // 本地记录比远程记录新，存入本地记录
                fileSyncMap[it.filePath] = Pair(it, SYNC_LOCAL)
            } else if (pair.first.operate.time == it.operate.time) {
                // 操作时间相同，无需同步
                fileSyncMap.remove(it.filePath)
            }
        }

        // 远程已删除的记录直接写入本地
        fileSyncMap.filter {
            // Remote delete records go straight into the local table through
            // insertOrReplaceFileSync. No download is made for them.
            it.value.second == SYNC_REMOTE && it.value.first.operate.type == OperateType.DELETE
        }.values.map { it.first }.let { fileSyncList.addAll(it) }
        for (book in fileSyncList) {
            insertOrReplaceFileSync(book)
        }

        fileSyncMap.filter {
            // Remote records that won and are not deletes become downloads.
            it.value.second == SYNC_REMOTE && it.value.first.operate.type != OperateType.DELETE
        }.values.map { it.first }.let { pullFileList.addAll(it) }

        // Every local winner is pushed, including local deletes. pushFile uploads no file for a
        // delete, but the record still reaches the remote index.
        fileSyncMap.filter { it.value.second == SYNC_LOCAL }.values
            .map { it.first }.let { pushFileList.addAll(it) }

        Timber.d("pullFile pullTotalCount = ${pullFileList.size}")
        Timber.d("pushFile pushTotalCount = ${pushFileList.size}")

        // Each file pulled or pushed starts at progressStart. Overall progress is the mean over
        // all of them. Example: with four files, the reported value is the sum of their four
        // current progress values divided by 4.
        val fileSyncMapForProgress = mutableMapOf<FileSync, Double>()
        pullFileList.forEach { fileSyncMapForProgress[it] = progressStart }
        pushFileList.forEach { fileSyncMapForProgress[it] = progressStart }

        // 记录单个文件的进度并回调整体进度
        fun syncState(fileSync: FileSync, progress: Double) {
            fileSyncMapForProgress[fileSync] = progress
            syncStateCallback?.invoke(
                SyncProgress(fileSyncMapForProgress.values.sum() / fileSyncMapForProgress.size)
            )
        }

        // 上传一组文件，成功后更新并上传FileSync.json
        suspend fun chunkedPushFileSync(chunkedFileSyncList: List<FileSync>): SyncResult<Unit> {
            fun syncState(fileSync: FileSync, progress: Double) {
                fileSyncMapForProgress[fileSync] = progress
                syncStateCallback?.invoke(
                    SyncProgress(fileSyncMapForProgress.values.sum() / fileSyncMapForProgress.size)
                )
            }

            // Progress is written into the shared fileSyncMapForProgress; the reporter shows the counts.
            val state = pushFile(chunkedFileSyncList, BaiduChunkedPushSyncStateReporter(fileSyncMapForProgress, syncStateCallback, this))
            // pushFile returns only SyncComplete or SyncFail. Any other state reaches the throw
            // below.
            when (state) {
                is SyncComplete -> {
                    for (fileSync in chunkedFileSyncList) {
                        remoteFileSyncMap[fileSync.filePath] = fileSync
                    }
                    // The whole index is rewritten after every chunk. Example: 5 directory chunks
                    // and 3 file chunks mean 8 index uploads.
                    val uploadResult =
                        createJsonFileToSync(remoteFileSyncMap.values.toList())
                    return if (uploadResult is SyncError) {
                        SyncError(uploadResult.code, uploadResult.message)
                    } else {
                        SyncSuccess()
                    }
                }
                is SyncFail -> {
                    return SyncError(state.errorCode, state.message)
                }
                else -> {}
            }
            throw Exception("不正确的上传状态")
        }

        var uploadResult: SyncResult<Unit>

        // 下载文件
        val pullState = pullFile(pullFileList, BaiduSyncStateReporter(fileSyncMapForProgress, syncStateCallback, this))
        if (pullState is SyncFail) {
            return pullState
        }
        // 上传文件夹
        for (chunkedFileSyncList in pushFileList.filter { it.type == FileType.DIR }
            .chunked(dirChunkedSize)) {
            uploadResult = chunkedPushFileSync(chunkedFileSyncList)
            if (uploadResult is SyncSuccess) {
                Timber.d("完成DIR分组上传")
            } else if (uploadResult is SyncError) {
                return SyncFail(uploadResult.code, uploadResult.message)
            }
        }

        // 上传文件
        for (chunkedFileSyncList in pushFileList.filter { it.type == FileType.FILE }
            .chunked(fileChunkedSize)) {
            uploadResult = chunkedPushFileSync(chunkedFileSyncList)
            if (uploadResult is SyncSuccess) {
                Timber.d("完成FILE分组上传")
            } else if (uploadResult is SyncError) {
                return SyncFail(uploadResult.code, uploadResult.message)
            }
        }

        return SyncComplete
    }

    /**
     * Merges Book rows by MD5. Unlike the file index, an equal operate.time goes to the local row,
     * because the check is <=. Remote-only rows are inserted as well. The table is then read back
     * and uploaded, so the remote copy matches what the database holds after the insert. Without a
     * remote JSON, the local table is simply uploaded.
     */
    private suspend fun syncBookDatabase(jsonFile: File?): SyncResult<Unit> {
        val bookDao = BookDatabase.getDatabase().bookDao()
        val books = bookDao.getBookList()

        if (jsonFile != null) {
            val bookMap = mutableMapOf<String, Pair<Book, Int>>()
            // Despite its name, this list holds the rows parsed from the downloaded remote JSON.
            val localBooks = DataBaseSyncUtils.getListByFile(jsonFile, Book::class.java) ?: emptyList()
            localBooks.forEach {
                bookMap[it.MD5] = Pair(it, SYNC_REMOTE)
            }

            books.forEach {
                val pair = bookMap[it.MD5]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    bookMap[it.MD5] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    bookMap[it.MD5] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = bookMap.map { it.value.first }.toMutableList()
            // 阅读进度不足三项时补齐，仅保留第一项
            mergeBookList.forEach {
                // Pads a short progression list to three entries and keeps only the first value.
                // Example: [7] or [7, 9] becomes [7, 0, 0]. Lists of three or more are left as
                // they are. At least one entry is required, because index 0 is read. The Book
                // objects are changed in place before insertion.
                if (it.progression.size < 3) {
                    val mutableList = mutableListOf<Int>(0, 0, 0)
                    mutableList[0] = it.progression[0]
                    it.progression.clear()
                    it.progression.addAll(mutableList)
                }
            }

            // Every merged row is written back, whichever side it came from. The DAO's conflict
            // handling decides how rows that already exist are replaced.
            bookDao.insertBookList(mergeBookList)
        }

        val uploadResult =
            createJsonFileToSync(bookDao.getBookList())
        return if (uploadResult is SyncError) {
            SyncError(uploadResult.code, uploadResult.message)
        } else {
            SyncSuccess()
        }
    }

    /**
     * Same merge as syncBookDatabase, but for Epub rows keyed by bookMD5 and with no progression
     * padding. Ties go to the local row. After inserting, the table is read again so the uploaded
     * Epub JSON reflects the database.
     */
    private suspend fun syncEpubDatabase(jsonFile: File?): SyncResult<Unit> {
        val epubDao = BookDatabase.getDatabase().epubDao()
        val epubs = epubDao.getAllEpub()

        return if (jsonFile != null) {
            val bookMap = mutableMapOf<String, Pair<Epub, Int>>()
            val localBooks = DataBaseSyncUtils.getListByFile(jsonFile, Epub::class.java) ?: emptyList()
            localBooks.forEach {
                bookMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
            }

            epubs.forEach {
                val pair = bookMap[it.bookMD5]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = bookMap.map { it.value.first }.toList()
            epubDao.insertEpubList(mergeBookList)

            val uploadResult =
                createJsonFileToSync(
                    epubDao.getAllEpub()
                )
            if (uploadResult is SyncError) {
                SyncError(uploadResult.code, uploadResult.message)
            } else {
                SyncSuccess()
            }
        } else {
            // With no remote JSON, the local rows read at the start are uploaded unchanged and
            // become the remote copy.
            val uploadResult = createJsonFileToSync(
                epubs
            )
            if (uploadResult is SyncError) {
                SyncError(uploadResult.code, uploadResult.message)
            } else {
                SyncSuccess()
            }
        }
    }

    /**
     * Pdf rows keyed by bookMD5, with the same newest-or-local-on-tie rule as the Epub merge. The
     * table is reread and uploaded after the insert.
     */
    private suspend fun syncPdfDatabase(jsonFile: File?): SyncResult<Unit> {
        val pdfDao = BookDatabase.getDatabase().pdfDao()
        val pdfs = pdfDao.getAllPdf()

        return if (jsonFile != null) {
            val bookMap = mutableMapOf<String, Pair<Pdf, Int>>()
            val localBooks = DataBaseSyncUtils.getListByFile(jsonFile, Pdf::class.java) ?: emptyList()
            localBooks.forEach {
                bookMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
            }

            pdfs.forEach {
                val pair = bookMap[it.bookMD5]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = bookMap.map { it.value.first }.toList()
            pdfDao.insertPdfList(mergeBookList)

            val uploadResult = createJsonFileToSync(
                pdfDao.getAllPdf()
            )
            if (uploadResult is SyncError) {
                SyncError(uploadResult.code, uploadResult.message)
            } else {
                SyncSuccess()
            }
        } else {
            // With no remote JSON, the local Pdf rows read at the start are uploaded as they are.
            val uploadResult = createJsonFileToSync(
                pdfs
            )
            if (uploadResult is SyncError) {
                SyncError(uploadResult.code, uploadResult.message)
            } else {
                SyncSuccess()
            }
        }
    }

    /**
     * Md rows keyed by bookMD5. Remote rows are kept only when strictly newer than the local row.
     * The uploaded JSON is read back from the table after the insert.
     */
    private suspend fun syncMdDatabase(jsonFile: File?): SyncResult<Unit> {
        val mdDao = BookDatabase.getDatabase().mdDao()
        val mds = mdDao.getAllMd()

        if (jsonFile != null) {
            val bookMap = mutableMapOf<String, Pair<Md, Int>>()
            val localBooks = DataBaseSyncUtils.getListByFile(jsonFile, Md::class.java) ?: emptyList()
            localBooks.forEach {
                bookMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
            }

            mds.forEach {
                val pair = bookMap[it.bookMD5]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = bookMap.map { it.value.first }.toList()
            mdDao.insertMdList(mergeBookList)

            val uploadResult =
                createJsonFileToSync(
                    mdDao.getAllMd()
                )
            return if (uploadResult is SyncError) {
                SyncError(uploadResult.code, uploadResult.message)
            } else {
                SyncSuccess()
            }
        } else {
            val uploadResult =
                createJsonFileToSync(
                    mds
                )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        }
    }

    /**
     * Online rows keyed by bookMD5, with the same merge rule. Without a remote file, the current
     * table is uploaded so the remote copy exists from then on.
     */
    private suspend fun syncOnlineDatabase(jsonFile: File?): SyncResult<Unit> {
        val onlineDao = BookDatabase.getDatabase().onlineDao()
        val onlines = onlineDao.getAllOnline()

        if (jsonFile != null) {
            val bookMap = mutableMapOf<String, Pair<Online, Int>>()
            val localBooks = DataBaseSyncUtils.getListByFile(jsonFile, Online::class.java) ?: emptyList()
            localBooks.forEach {
                bookMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
            }

            onlines.forEach {
                val pair = bookMap[it.bookMD5]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    bookMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = bookMap.map { it.value.first }.toList()
            onlineDao.insertOnlineList(mergeBookList)

            val uploadResult = createJsonFileToSync(
                onlineDao.getAllOnline()
            )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        } else {
            val uploadResult = createJsonFileToSync(
                onlines
            )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        }
    }

    /**
     * CrawlBook rows are keyed by bookUrl rather than an MD5. Two rows with the same URL therefore
     * collapse into one, and on equal operate.time the local one is kept.
     */
    private suspend fun syncCrawlBookDatabase(jsonFile: File?): SyncResult<Unit> {
        val bookDao = BookDatabase.getDatabase().crawlBookDao()
        val crawlBooks = bookDao.getCrawlBookList()

        if (jsonFile != null) {
            val crawlBookMap = mutableMapOf<String, Pair<CrawlBook, Int>>()
            val localCrawlBooks = DataBaseSyncUtils.getListByFile(jsonFile, CrawlBook::class.java) ?: emptyList()
            localCrawlBooks.forEach {
                crawlBookMap[it.bookUrl] = Pair(it, SYNC_REMOTE)
            }

            crawlBooks.forEach {
                val pair = crawlBookMap[it.bookUrl]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    crawlBookMap[it.bookUrl] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    crawlBookMap[it.bookUrl] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = crawlBookMap.map { it.value.first }.toList()
            bookDao.insertCrawlBookList(mergeBookList)

            val uploadResult = createJsonFileToSync(
                bookDao.getCrawlBookList()
            )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        } else {
            val uploadResult = createJsonFileToSync(
                crawlBooks
            )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        }
    }

    /**
     * BookSource rows are keyed by bookSourceUrl, with the same newest-or-local-on-tie rule. The
     * merged list is inserted, and the reread table is uploaded.
     */
    private suspend fun syncBookSourceDatabase(jsonFile: File?): SyncResult<Unit> {
        val bookDao = BookDatabase.getDatabase().bookSourceDao()
        val bookSources = bookDao.getBookSourceList()

        if (jsonFile != null) {
            val bookSourceMap = mutableMapOf<String, Pair<BookSource, Int>>()
            val localBookSources = DataBaseSyncUtils.getListByFile(jsonFile, BookSource::class.java) ?: emptyList()
            localBookSources.forEach {
                bookSourceMap[it.bookSourceUrl] = Pair(it, SYNC_REMOTE)
            }

            bookSources.forEach {
                val pair = bookSourceMap[it.bookSourceUrl]
                if (pair == null) {
                    // 远程中没有相应的Book，存入本地Book
                    bookSourceMap[it.bookSourceUrl] = Pair(it, SYNC_LOCAL)
                } else if (pair.first.operate.time <= it.operate.time) {
                    // 本地Book不比远程Book旧，存入本地Book
                    bookSourceMap[it.bookSourceUrl] = Pair(it, SYNC_LOCAL)
                }
            }

            val mergeBookList = bookSourceMap.map { it.value.first }.toMutableList()
            bookDao.insertBookSourceList(mergeBookList)

            val uploadResult = createJsonFileToSync(
                bookDao.getBookSourceList()
            )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        } else {
            val uploadResult = createJsonFileToSync(
                bookSources
            )
            if (uploadResult is SyncError) {
                return SyncError(uploadResult.code, uploadResult.message)
            } else {
                return SyncSuccess()
            }
        }
    }

    /**
     * Uploads one local file with OVERWRITE conflict handling, using a token fetched for this call
     * alone. A token result without data becomes SyncError. The uploader's boolean maps to the
     * shared SYNC_SUCCESS or SYNC_ERROR results.
     */
    suspend fun uploadFile(remotePath: String, localPath: String): SyncResult<Unit> {
        val accessToken = BaiduOauthManager().getToken()
        return when (accessToken) {
            is UserInfoResultSuccess -> {
                val token = accessToken.data ?: return SyncError(message = "获取令牌失败")
                val uploadFile = BaiduUploader().uploadFile(
                    token,
                    localPath,
                    remotePath,
                    BaiduUploader.ConflictStrategy.OVERWRITE
                )
                if (uploadFile) {
                    SYNC_SUCCESS
                } else {
                    SYNC_ERROR
                }
            }
            is UserInfoResultError -> SyncError(accessToken.code, accessToken.message)
        }

    }

    /**
     * Downloads one remote file to localPath. localPath is split at its last separator into the
     * target directory and the file name.
     */
    suspend fun downloadFile(remotePath: String, localPath: String): SyncResult<File> {
        val accessToken = BaiduOauthManager().getToken()
        val token: String = when (accessToken) {
            is UserInfoResultSuccess -> accessToken.data ?: return SyncError(message = "获取令牌失败")
            is UserInfoResultError -> return SyncError(accessToken.code, accessToken.message)
        }

        // The result starts as SYNC_ERROR and is replaced only by BaiduDownloadCallback. It is
        // read as soon as downloadFile returns, so only callback calls made before that return
        // affect it.
        val syncResult = Ref.ObjectRef<SyncResult<File>>().apply { element = SYNC_ERROR }
        BaiduDownloader().downloadFile(
            token,
            remotePath,
            localPath.substringBeforeLast(File.separator),
            "",
            localPath.substringAfterLast(File.separator),
            0,
            BaiduDownloadCallback(syncResult))
        return syncResult.element

    }

    /**
     * Uploads each record in order and returns SyncFail if any upload failed. It does not stop at
     * the first failure, so later files are still tried. A progressComplete report is sent only
     * after a successful upload. Delete records upload nothing and still count as success.
     */
    suspend fun pushFile(
        fileSyncList: List<FileSync>,
        progressCallback: ((FileSync, Double) -> Unit)? = null
    ): SyncState {
        val accessToken = BaiduOauthManager().getToken()
        val xAccessToken = when (accessToken) {
            is UserInfoResultSuccess -> accessToken.data ?: return SyncFail(message = "获取令牌失败")
            is UserInfoResultError -> return SyncFail(accessToken.code, accessToken.message)
        }
        var syncState: SyncState = SyncComplete
        for (fileSync in fileSyncList) {
            Timber.d("pushFile path: ${fileSync.filePath}")
            if (fileSync.operate.type == OperateType.DELETE) {
                // 删除记录不上传文件
                Timber.d("pushFile success: filePath=${fileSync.filePath} ; operate.type = ${fileSync.operate.type}")
            } else {
                // For a DIR record, the parent directory of filePath is zipped, not filePath
                // itself. Example: "a/b/c" zips filesDir + "a/b/" into cacheDir + "c" and uploads
                // the archive to BASE_CLOUD_PATH + "a/b/c".
                if (fileSync.type == FileType.DIR) {
                    // 将所在目录压缩到缓存目录后上传
                    val zipPath = FileConfig.filesDir +
                            fileSync.filePath.substringBeforeLast(File.separator) + File.separator

                    val zipFilePath = FileConfig.cacheDir +
                            fileSync.filePath.substringAfterLast(File.separator)
                    Zip4jUtils.zip(File(zipPath), File(zipFilePath))
                    val state = BaiduUploader().uploadFile(
                        xAccessToken,
                        zipFilePath,
                        BASE_CLOUD_PATH + fileSync.filePath,
                        BaiduUploader.ConflictStrategy.OVERWRITE,
                        BaiduPushUploadProgress(progressCallback, fileSync)
                    )
                    if (state) {
                        progressCallback?.invoke(fileSync, progressComplete)
                        Timber.d("pushFile success: filePath=${fileSync.filePath}")
                    } else {
                        Timber.d("pushFile fail: filePath = ${fileSync.filePath}")
                        syncState = SyncFail()
                    }
                } else {
                    // A FILE record uploads filesDir + filePath to the same relative path under
                    // BASE_CLOUD_PATH.
                    val state = BaiduUploader().uploadFile(
                        xAccessToken,
                        FileConfig.filesDir + fileSync.filePath,
                        BASE_CLOUD_PATH + fileSync.filePath,
                        BaiduUploader.ConflictStrategy.OVERWRITE,
                        BaiduPushUploadProgress(progressCallback, fileSync)
                    )
                    if (state) {
                        progressCallback?.invoke(fileSync, progressComplete)
                        Timber.d("pushFile success: filePath=${fileSync.filePath}")
                    } else {
                        Timber.d("pushFile fail: filePath = ${fileSync.filePath}")
                        syncState = SyncFail()
                    }
                }
            }
        }
        return syncState
    }

    /**
     * Downloads every record and returns the shared state. The callbacks may set that state to
     * SyncFail, and it stays SyncComplete otherwise. Paths ending in the EPUB suffix are fetched
     * first through the unzipping callback, and all others through the plain callback. A path that
     * resolves outside filesDir is skipped and does not count as a failure.
     */
    suspend fun pullFile(
        fileSyncList: List<FileSync>,
        progressCallback: ((FileSync, Double) -> Unit)? = null
    ): SyncState {
        val accessToken = BaiduOauthManager().getToken()
        val xAccessToken = when (accessToken) {
            is UserInfoResultSuccess -> accessToken.data ?: return SyncFail(message = "获取token错误")
            is UserInfoResultError -> return SyncFail(accessToken.code, accessToken.message)
        }
        // The Ref lets every callback write to the one state that is returned below.
        val syncState = Ref.ObjectRef<SyncState>().apply { element = SyncComplete }

        val filteredList = mutableListOf<FileSync>()
        val epubList = mutableListOf<FileSync>()

        // 遍历列表，将 .epub 结尾的文件加入 epubList，其余加入 filteredList
        for (item in fileSyncList) {
            if (!item.filePath.endsWith(Book.BookType.EPUB.suffix)) {
                filteredList.add(item)
            } else {
                epubList.add(item)
            }
        }

        // 下载epub
        for (pullBook in epubList) {
            val localFilePath = FileConfig.filesDir + pullBook.filePath
            if (!isInsideFilesDir(localFilePath)) {
                Timber.d("pullFile skip: filePath = ${pullBook.filePath}")
                continue
            }
            // The parent directory is created before an EPUB download when missing. Downloads for
            // the other files get no such step here.
            val localDirPath = localFilePath.substringBeforeLast('/')
            val localDir = File(localDirPath)
            if (!localDir.exists()) {
                createFileDirsByPath(localFilePath)
            }
            // A failed download does not stop the loop. The remaining files are still fetched, and
            // SyncFail is returned at the end. The pulled archive is unzipped and recorded.
            val downloadCallback = BaiduPullFileCallback(localFilePath, this, pullBook, progressCallback, syncState)
            BaiduDownloader().downloadFile(
                xAccessToken,
                BASE_CLOUD_PATH + pullBook.filePath,
                localFilePath.substringBeforeLast(File.separator),
                "",
                localFilePath.substringAfterLast(File.separator),
                0,
                downloadCallback
            )
        }

        // 下载其他文件
        for (pullFile in filteredList) {
            val localFilePath = FileConfig.filesDir + pullFile.filePath
            if (!isInsideFilesDir(localFilePath)) {
                Timber.d("pullFile skip: filePath = ${pullFile.filePath}")
                continue
            }
            val downloadCallback = BaiduPullFileNoZipCallback(this, pullFile, progressCallback, syncState)
            BaiduDownloader().downloadFile(
                xAccessToken,
                BASE_CLOUD_PATH + pullFile.filePath,
                localFilePath.substringBeforeLast(File.separator),
                "",
                localFilePath.substringAfterLast(File.separator),
                0,
                downloadCallback
            )
        }
        return syncState.element
    }

    /**
     * Uses canonical paths, so ".." segments are resolved before comparing. Example: filesDir
     * "/data/f" and path "/data/f/../x" become "/data/x", which is rejected. The added separator
     * keeps "/data/f2/x" from matching the prefix "/data/f". An IOException while resolving counts
     * as outside.
     */
    private fun isInsideFilesDir(localFilePath: String): Boolean {
        return try {
            val basePath = File(FileConfig.filesDir).canonicalPath
            val targetPath = File(localFilePath).canonicalPath
            targetPath == basePath || targetPath.startsWith(basePath + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * The type parameter is reified so the file name can come from T. Example: a List<Epub> is
     * written as "Epub.json", while Book maps to SyncUtils.bookSyncJson. The JSON replaces the
     * local file under filesDir and is uploaded to BASE_CLOUD_PATH plus that file's name only. A
     * write failure returns SyncError, and nothing is uploaded.
     */
    suspend inline fun <reified T> createJsonFileToSync(list: List<T>): SyncResult<Unit> {
        val fileName = T::class.java.simpleName + ".json"
        val bookSyncJson =
            if (fileName == "Book.json") SyncUtils.bookSyncJson else fileName
        val localBookSyncJsonPath = FileConfig.filesDir + bookSyncJson
        val jsonFile = try {
            PrintWriter(FileWriter(localBookSyncJsonPath)).use {
                it.write(
                    Gson().toJson(list)
                )
            }
            File(localBookSyncJsonPath)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (jsonFile == null) {
            return SyncError(message = "创建fileSync的Json文件失败")
        }

        // jsonFile.name drops any directory part of the local path, so the remote copy always sits
        // directly under BASE_CLOUD_PATH.
        val uploadResult = uploadFile(BASE_CLOUD_PATH + jsonFile.name, jsonFile.path)
        return if (uploadResult is SyncError)
            SyncError(uploadResult.code, uploadResult.message)
        else {
            SyncSuccess()
        }
    }

}
