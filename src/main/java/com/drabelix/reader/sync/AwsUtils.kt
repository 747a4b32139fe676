/*
 * Keeps local files and database tables in step with an S3-compatible bucket. sync first restarts
 * transfers recorded as break points. It then merges the remote FileSync list with local rows by
 * operation time, pulls files the remote side won and pushes local winners chunk by chunk,
 * rewriting the remote record after each chunk. Last, it merges every JSON file named in
 * bookSyncJsonList with its table and uploads the result. The credentials provider, S3 client and
 * TransferUtility are built lazily and cached in fields. Transfers are awaited by CountDownLatch
 * or polling, and each one started through upload or download saves a BreakPoint row with its
 * transfer id.
 */
package com.drabelix.reader.sync

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectListing
import com.amazonaws.services.s3.model.Permission
import com.amazonaws.services.s3.model.S3Object
import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.Zip4jUtils
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.BreakPoint
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.sync.syncBase.BaseSync
import com.drabelix.reader.sync.syncBase.DataBaseSyncUtils
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncResult
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncSuccess
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader
import java.io.PrintWriter
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Holds the lazily built client objects in instance fields, so one instance reuses a single S3
 * client and TransferUtility across calls; although the sync methods are suspend functions, they
 * block their thread while waiting on transfers.
 */
open class AwsUtils : BaseSync() {

    /**
     * Values stored in BreakPoint.state; resumeFromBreakPoint restarts a failed break point as an
     * upload only when its state equals UPLOAD, and as a download for any other value.
     */
    private val UPLOAD = "upload"
    private val DOWNLOAD = "download"

    /**
     * 获取所有文件名
     */
    suspend fun allName() {
        // Lists the bucket through the cached client and only logs each object key; nothing is
        // returned to the caller.
        val result = getObjectList()
        if (result is SyncSuccess) {
            val list: ObjectListing? =
                result.data
            // A null listing or null summary list leaves the loop with nothing to log.
            val data = list?.objectSummaries ?: emptyList()
            for (data in data) {
                Timber.d("relator:${data.key}")
            }
        } else {
            // Only a SyncError is logged; any other non-success result is dropped silently.
            if (result is SyncError) {
                Timber.d("allName SyncError: message = ${result.message}")
            }
        }
    }

    /**
     * 测试存储桶连接并返回是否具备读写权限
     */
    suspend fun syncTest(
        s3Endpoint: String,
        s3AccessKey: String,
        s3SecretKey: String,
        s3BucketName: String,
        syncTestResult: (Boolean) -> Unit
    ) {
        try {
            // Builds a throwaway client from the passed keys rather than from UserUsageConfig, so
            // the cached sS3Client and the credentials provider are left untouched.
            val credentials: AWSCredentials = BasicAWSCredentials(s3AccessKey, s3SecretKey)

            val s3Client = AmazonS3Client(credentials, s3ClientConfiguration())

            // 连接OSS服务器
            var endPoint = s3Endpoint
            // Strips a leading bucket name, as getEndPoint does: endpoint
            // "mybucket.s3.example.com" with bucket "mybucket" becomes "s3.example.com". If the
            // name occurs without a following dot, substringAfter finds no delimiter and returns
            // the endpoint unchanged.
            if (endPoint.contains(s3BucketName)) {
                endPoint = endPoint.substringAfter("$s3BucketName.")
            }
            s3Client.setEndpoint(endPoint)

            // Same client options as getS3Client, so the test talks to the server the way a real
            // sync does.
            s3Client.setS3ClientOptions(
                S3ClientOptions.builder()
                    .disableChunkedEncoding()
                    .build()
            )

            // 验证读写能力
            val permissions = s3Client.getBucketAcl(s3BucketName).grantsAsList.map { it.permission }
            // Needs Read and Write grants; FullControl (what a bucket owner's ACL grants) holds both.
            if (Permission.FullControl in permissions || permissions.containsAll(listOf(Permission.Read, Permission.Write))) {
                syncTestResult(true)
            } else {
                syncTestResult(false)
            }
        } catch (e: Exception) {
            // Any exception, such as a denied getBucketAcl call, a wrong endpoint or bad keys, is
            // reported as false, so the callback is called exactly once on every path.
            Timber.e("syncTest:${e.message}")
            syncTestResult(false)
        }
    }

    /**
     * 先同步文件，再逐个同步数据库，并通过回调返回同步状态
     */
    suspend fun sync(syncStateCallback: ((SyncState) -> Unit)? = null) {

        // The caller hears SyncStart before any network or database work, including the
        // break-point resume, which blocks until its restarted transfers end.
        syncStateCallback?.invoke(SyncStart)
        /**
         * 同步前先查询本地断点，恢复上回未完成的传输
         */
        resumeFromBreakPoint()

        /**
         * 从云端获取文件同步记录并同步文件
         */
        when (val fileSyncResult = getObject(fileSyncJson)) {
            is SyncSuccess -> {
                // A null object, meaning the bucket holds no FileSync record yet, is passed
                // through; syncFile treats it as an empty remote list.
                syncFile(fileSyncResult.data, syncStateCallback).let {
                    if (it is SyncFail) {
                        syncStateCallback?.invoke(SyncFail(it.errorCode, it.message))
                        return
                    } else if (it is SyncComplete) {
                        // Tables are merged in bookSyncJsonList order; the first SyncError stops
                        // the run, so later tables are neither merged nor uploaded and
                        // SyncComplete is never sent.
                        bookSyncJsonList.forEach { jsonFileName ->
                            syncDatabase(jsonFileName, syncStateCallback).let { result ->
                                if (result is SyncError) {
                                    syncStateCallback?.invoke(SyncFail(result.code, result.message))
                                    return
                                }
                            }
                        }
                    }
                }
            }

            is SyncError -> {
                // Failing to read the FileSync object ends the run before any file or table is
                // touched, apart from the break-point resume already done.
                syncStateCallback?.invoke(SyncFail(fileSyncResult.code, fileSyncResult.message))
                return
            }
        }
        // Also reached when syncFile returns a state other than SyncFail or SyncComplete; the
        // tables are then skipped but completion is still reported.
        syncStateCallback?.invoke(SyncComplete)
    }

    /**
     * 根据json文件名同步对应的数据库
     */
    private suspend fun syncDatabase(
        jsonFileString: String,
        syncStateCallback: ((SyncState) -> Unit)? = null
    ): SyncResult<Unit> {
        // Fetches the named JSON object once and hands it, possibly null, to the merge method
        // picked by comparing the name with each known sync file name; every merge ends by
        // uploading the merged table.
        getObject(jsonFileString).let {
            when (it) {
                is SyncSuccess -> {
                    if (jsonFileString == epubSyncJson) {
                        return syncEpubDatabase(it.data)
                    }
                    if (jsonFileString == pdfSyncJson) {
                        return syncPdfDatabase(it.data)
                    }
                    if (jsonFileString == mdSyncJson) {
                        return syncMdDatabase(it.data)
                    }
                    if (jsonFileString == onlineSyncJson) {
                        return syncOnlineDatabase(it.data)
                    }
                    if (jsonFileString == crawlBookSyncJson) {
                        return syncCrawlBookDatabase(it.data)
                    }
                    if (jsonFileString == bookSourceSyncJson) {
                        return syncBookSourceDatabase(it.data)
                    }
                    if (jsonFileString == bookSyncJson) {
                        return syncBookDatabase(it.data)
                    }
                    // A name in bookSyncJsonList that matches none of the known files throws, and
                    // nothing in sync catches it.
                    throw Exception("无法生成相应的json文件:$jsonFileString")
                }

                is SyncError -> {
                    Timber.d("syncDatabase SyncError: $jsonFileString ${it.message}")
                    // Returned unchanged; sync turns it into a SyncFail for the caller.
                    return it
                }

            }
        }
    }


    private suspend fun syncFile(
        fileSyncJsonObject: S3Object?,
        syncStateCallback: ((SyncState) -> Unit)? = null
    ): SyncState {
        /**
         * 首次上传的时候云端没有fileSync记录；
         * fileSyncList和fileSyncJsonObject都为空就直接返回
         */
        val fileSyncList = BookDatabase.getDatabase().fileSyncDao().getFileSyncList()
        // With no remote object and no local rows there is nothing to compare, so no transfer and
        // no FileSync upload happen.
        if (fileSyncJsonObject == null && fileSyncList.isEmpty()) return SyncComplete
        /**
         * 1.读取远程的FileSync记录
         */
        val fileSyncMap = mutableMapOf<String, FileSync>()
        // syncMap maps a file path to the record that wins and the side it came from; fileSyncMap
        // starts as the remote records and becomes the list rewritten to the bucket after each
        // pushed chunk.
        val syncMap = mutableMapOf<String, Pair<FileSync, Int>>()
        // A body that getListByString parses to null becomes an empty list.
        val list =
            fileSyncJsonObject?.run {
                // The whole object body is read into memory; use closes the stream the S3Object
                // holds open.
                val jsonString = BufferedReader(InputStreamReader(objectContent))
                    .use { it.readText() }
                DataBaseSyncUtils.getListByString(
                    jsonString,
                    FileSync::class.java
                )
            } ?: emptyList()
        // If the remote list holds one path twice, the later entry overwrites the earlier one in
        // both maps.
        list.forEach {
            syncMap[it.filePath] = Pair(it, SYNC_REMOTE)
            fileSyncMap[it.filePath] = it
        }
        /**
         * 对比远程与本地FileSync，根据时间戳来判断是否要将数据同步到云端，时间相同则无需同步
         */
        fileSyncList.forEach {
            // Compared by operate.time: remote 100 and local 120 turns the entry into SYNC_LOCAL
            // (push); remote 120 and local 100 leaves SYNC_REMOTE (pull); equal times remove the
            // path, so nothing moves. A path known only locally is always pushed.
            syncMap[it.filePath]?.run {
                if (first.operate.time < it.operate.time) {
                    syncMap[it.filePath] = Pair(it, SYNC_LOCAL)
                } else if (first.operate.time == it.operate.time) {
                    syncMap.remove(it.filePath)
                }
            } ?: run {
                syncMap[it.filePath] = Pair(it, SYNC_LOCAL)
            }
        }
        /**
         * 根据同步后SyncMap的状态分配任务
         * 远程的删除状态直接写入本地，其余远程记录拉取，本地记录推送
         */
        syncMap.filter {
            // Remote deletions only replace the local FileSync row; no download is started for
            // them.
            it.value.second == SYNC_REMOTE && it.value.first.operate.type == OperateType.DELETE
        }.map { it.value.first }.forEach {
            insertOrReplaceFileSync(it)
        }
        // Everything else the remote side won is downloaded. Local winners, deletions included,
        // are pushed; pushFile uploads no file for a DELETE record but still reports success, so
        // the record reaches fileSyncMap and the remote list.
        val pullList =
            syncMap.filter {
                it.value.second == SYNC_REMOTE && it.value.first.operate.type != OperateType.DELETE
            }.map { it.value.first }
        val pushList =
            syncMap.filter { it.value.second == SYNC_LOCAL }.map { it.value.first }
        Timber.d("pullFile pullTotalCount = ${pullList.size}")
        Timber.d("pushFile pushTotalCount = ${pushList.size}")

        /**
         * 创建同步进度表
         */
        val progressMap: MutableMap<FileSync, Double> = mutableMapOf()
        // Every pending record starts at progressStart in one map keyed by the FileSync object.
        pullList.forEach {
            progressMap[it] = progressStart
        }
        pushList.forEach {
            progressMap[it] = progressStart
        }

        // The same progressMap instance is handed to this pull callback and to every per-chunk
        // push callback built later.
        val syncFileStateCallback =
            SyncDownloadProgressCallback(progressMap, syncStateCallback, this)

        // Pulls run before pushes; a pull failure returns at once, so nothing is pushed and the
        // remote FileSync object is not rewritten.
        pullFile(pullList, syncFileStateCallback).let {
            if (it is SyncFail) {
                return it
            }
        }
        /**
         * 先上传DIR，再上传FILE
         */
        val dirList = pushList.filter { it.type == FileType.DIR }
        // Directories are pushed before files, chunk by chunk; each finished chunk rewrites the
        // remote FileSync record, so a later failure keeps what earlier chunks recorded. With a
        // chunk size of 10, 25 entries give chunks of 10, 10 and 5 and three record uploads.
        dirList.chunked(dirChunkedSize).forEach {
            val r = chunkedPushFileSync(fileSyncMap, progressMap, syncStateCallback, it)
            if (r is SyncSuccess<Unit>) {
                Timber.d("完成DIR分组上传")
            } else if (r is SyncError) {
                return SyncFail(r.code, r.message)
            }
        }
        // Records whose type is neither DIR nor FILE appear in neither list and are not pushed.
        val fileList = pushList.filter { it.type == FileType.FILE }
        fileList.chunked(fileChunkedSize).forEach {
            val r =
                chunkedPushFileSync(
                    fileSyncMap,
                    progressMap,
                    syncStateCallback,
                    it
                )
            if (r is SyncSuccess<Unit>) {
                Timber.d("完成FILE分组上传")
            } else if (r is SyncError) {
                return SyncFail(r.code, r.message)
            }
        }

        return SyncComplete
    }


    private suspend fun chunkedPushFileSync(
        fileSyncMap: MutableMap<String, FileSync>,
        progressMap: MutableMap<FileSync, Double>,
        syncStateCallback: ((SyncState) -> Unit)?,
        it: List<FileSync>
    ): SyncResult<Unit> {

        // A fresh callback per chunk, sharing progressMap with the pull phase.
        val chunkedSyncState = ChunkedSyncStateCallback(progressMap, syncStateCallback, this)
        pushFile(it, chunkedSyncState).let { r ->
            when (r) {
                is SyncComplete -> {
                    // Records enter fileSyncMap only after the whole chunk succeeds, replacing the
                    // remote entry for the same path; on failure both the map and the remote
                    // record stay as they were.
                    it.forEach {
                        fileSyncMap[it.filePath] = it
                    }
                }
                is SyncFail -> {
                    // Converted to a SyncResult so syncFile can stop at the failing chunk.
                    return SyncError(r.errorCode, r.message)
                }
                else -> {
                    throw Exception("不正确的上传状态")
                }
            }
            // 每组上传完成后更新云端的FileSync记录
            return createJsonFileToSync(fileSyncMap.values.toList())
        }
    }


    /**
     * Merges Book rows keyed by MD5. Without a remote object the local table is uploaded as it
     * stands and nothing is written locally.
     */
    private suspend fun syncBookDatabase(bookSyncJsonObject: S3Object?): SyncResult<Unit> {
        val currentBookList =
            BookDatabase.getDatabase().bookDao().getBookList()

        /**
         * 云端没有BookSyncJsonObject时，直接全部上传
         */
        if (bookSyncJsonObject == null) {
            return createJsonFileToSync(
                currentBookList
            )
        }

        val bookMap = mutableMapOf<String, Pair<Book, Int>>()

        /**
         * 获取远程全部的Book
         */
        val remoteBookList =
            BufferedReader(InputStreamReader(bookSyncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, Book::class.java) }

        // A body that parses to null contributes no remote rows.
        remoteBookList?.forEach {
            bookMap[it.MD5] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentBookList.forEach {
            // Unlike syncFile, a tie keeps the local row: remote 100 and local 100 keeps local.
            // Remote-only rows stay in the map and are written into the local table below.
            bookMap[it.MD5]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    bookMap[it.MD5] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                bookMap[it.MD5] = Pair(it, SYNC_LOCAL)
            }
        }
        // The merge never looks at operate.type, so a row marked as deleted wins or loses by time
        // like any other.
        val newBookList = bookMap.map { it.value.first }
        // 阅读进度不足三位时补齐，只保留第一位
        newBookList.forEach {
            // Pads progression to three entries and keeps only the first: [7] becomes [7, 0, 0]
            // and [7, 3] also becomes [7, 0, 0]. Index 0 is read, so a list shorter than three
            // must hold at least one entry.
            if (it.progression.size < 3) {
                val progression = mutableListOf(0, 0, 0)
                progression[0] = it.progression[0]
                it.progression.clear()
                it.progression.addAll(progression)
            }
        }
        // The merged rows, remote-only ones included, are written locally before the upload.
        BookDatabase.getDatabase().bookDao().insertBookList(newBookList)
        // The table is read back so the uploaded JSON matches what the database now holds; Book is
        // uploaded under the special name SyncUtils.bookSyncJson.
        return createJsonFileToSync(
            BookDatabase.getDatabase().bookDao().getBookList()
        )
    }

    /**
     * Same merge as syncBookDatabase, keyed by bookMD5, without the progression padding; the
     * upload is named "Epub.json" after the class.
     */
    private suspend fun syncEpubDatabase(epubSyncJsonObject: S3Object?): SyncResult<Unit> {
        val currentEpubList =
            BookDatabase.getDatabase().epubDao().getAllEpub()

        /**
         * 云端没有EpubSyncJsonObject时，直接全部上传
         */
        if (epubSyncJsonObject == null) {
            return createJsonFileToSync(
                currentEpubList
            )
        }

        val epubMap = mutableMapOf<String, Pair<Epub, Int>>()

        /**
         * 获取远程全部的Epub
         */
        val remoteEpubList =
            BufferedReader(InputStreamReader(epubSyncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, Epub::class.java) }

        remoteEpubList?.forEach {
            epubMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentEpubList.forEach {
            epubMap[it.bookMD5]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    epubMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                epubMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
            }
        }

        val newEpubList = epubMap.map { it.value.first }
        // Insert first, then upload a fresh read of the table, so the JSON reflects the stored
        // rows.
        BookDatabase.getDatabase().epubDao().insertEpubList(newEpubList)
        return createJsonFileToSync(
            BookDatabase.getDatabase().epubDao().getAllEpub()
        )
    }

    /**
     * Same merge keyed by bookMD5 for Pdf rows, uploaded as "Pdf.json".
     */
    private suspend fun syncPdfDatabase(pdfSyncJsonObject: S3Object?): SyncResult<Unit> {
        val currentPdfList =
            BookDatabase.getDatabase().pdfDao().getAllPdf()

        /**
         * 云端没有PdfSyncJsonObject时，直接全部上传
         */
        if (pdfSyncJsonObject == null) {
            return createJsonFileToSync(
                currentPdfList
            )
        }

        val pdfMap = mutableMapOf<String, Pair<Pdf, Int>>()

        /**
         * 获取远程全部的Pdf
         */
        val remotePdfList =
            BufferedReader(InputStreamReader(pdfSyncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, Pdf::class.java) }

        remotePdfList?.forEach {
            pdfMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentPdfList.forEach {
            pdfMap[it.bookMD5]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    pdfMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                pdfMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
            }
        }
        val newPdfList = pdfMap.map { it.value.first }
        BookDatabase.getDatabase().pdfDao().insertPdfList(newPdfList)
        return createJsonFileToSync(
            BookDatabase.getDatabase().pdfDao().getAllPdf()
        )
    }

    /**
     * Same merge keyed by bookMD5 for Md rows, uploaded as "Md.json".
     */
    private suspend fun syncMdDatabase(mdSyncJsonObject: S3Object?): SyncResult<Unit> {
        val currentMdList =
            BookDatabase.getDatabase().mdDao().getAllMd()

        /**
         * 云端没有MdSyncJsonObject时，直接全部上传
         */
        if (mdSyncJsonObject == null) {
            return createJsonFileToSync(
                currentMdList
            )
        }
        val mdMap = mutableMapOf<String, Pair<Md, Int>>()

        /**
         * 获取远程全部的Md
         */
        val remoteMdList =
            BufferedReader(InputStreamReader(mdSyncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, Md::class.java) }

        remoteMdList?.forEach {
            mdMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentMdList.forEach {
            mdMap[it.bookMD5]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    mdMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                mdMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
            }
        }
        val newMdList = mdMap.map { it.value.first }
        BookDatabase.getDatabase().mdDao().insertMdList(newMdList)
        return createJsonFileToSync(
            BookDatabase.getDatabase().mdDao().getAllMd()
        )
    }

    /**
     * Same merge keyed by bookMD5 for Online rows, uploaded as "Online.json".
     */
    private suspend fun syncOnlineDatabase(onlineSyncJsonObject: S3Object?): SyncResult<Unit> {
        val currentOnlineList =
            BookDatabase.getDatabase().onlineDao().getAllOnline()

        /**
         * 云端没有OnlineSyncJsonObject时，直接全部上传
         */
        if (onlineSyncJsonObject == null) {
            return createJsonFileToSync(
                currentOnlineList
            )
        }
        val onlineMap = mutableMapOf<String, Pair<Online, Int>>()

        /**
         * 获取远程全部的Online
         */
        val remoteOnlineList =
            BufferedReader(InputStreamReader(onlineSyncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, Online::class.java) }

        remoteOnlineList?.forEach {
            onlineMap[it.bookMD5] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentOnlineList.forEach {
            onlineMap[it.bookMD5]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    onlineMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                onlineMap[it.bookMD5] = Pair(it, SYNC_LOCAL)
            }
        }
        val newOnlineList = onlineMap.map { it.value.first }
        BookDatabase.getDatabase().onlineDao().insertOnlineList(newOnlineList)
        return createJsonFileToSync(
            BookDatabase.getDatabase().onlineDao().getAllOnline()
        )
    }


    /**
     * Keyed by bookUrl, so a local and a remote CrawlBook with the same URL collapse to one row,
     * the local row winning ties.
     */
    private suspend fun syncCrawlBookDatabase(syncJsonObject: S3Object?): SyncResult<Unit> {
        val currentList =
            BookDatabase.getDatabase().crawlBookDao().getCrawlBookList()

        /**
         * 云端没有syncJsonObject时，直接全部上传
         */
        if (syncJsonObject == null) {
            return createJsonFileToSync(
                currentList
            )
        }
        val map = mutableMapOf<String, Pair<CrawlBook, Int>>()

        /**
         * 获取远程全部的CrawlBook
         */
        val remoteList =
            BufferedReader(InputStreamReader(syncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, CrawlBook::class.java) }

        remoteList?.forEach {
            map[it.bookUrl] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentList.forEach {
            map[it.bookUrl]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    map[it.bookUrl] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                map[it.bookUrl] = Pair(it, SYNC_LOCAL)
            }
        }
        val newList = map.map { it.value.first }
        BookDatabase.getDatabase().crawlBookDao().insertCrawlBookList(newList)
        return createJsonFileToSync(
            BookDatabase.getDatabase().crawlBookDao().getCrawlBookList()
        )
    }


    /**
     * Keyed by bookSourceUrl; merged and uploaded like the other tables, as "BookSource.json".
     */
    private suspend fun syncBookSourceDatabase(syncJsonObject: S3Object?): SyncResult<Unit> {
        val currentList =
            BookDatabase.getDatabase().bookSourceDao().getBookSourceList()

        /**
         * 云端没有syncJsonObject时，直接全部上传
         */
        if (syncJsonObject == null) {
            return createJsonFileToSync(
                currentList
            )
        }
        val map = mutableMapOf<String, Pair<BookSource, Int>>()

        /**
         * 获取远程全部的BookSource
         */
        val remoteList =
            BufferedReader(InputStreamReader(syncJsonObject.objectContent))
                .use { it.readText() }
                .run { DataBaseSyncUtils.getListByString(this, BookSource::class.java) }

        remoteList?.forEach {
            map[it.bookSourceUrl] = Pair(it, SYNC_REMOTE)
        }

        /**
         * 远程与本地同时存在时取操作时间最新的一份
         */
        currentList.forEach {
            map[it.bookSourceUrl]?.run {
                // 取操作时间最新的记录
                if (first.operate.time <= it.operate.time) {
                    map[it.bookSourceUrl] = Pair(it, SYNC_LOCAL)
                }
            } ?: run {
                // 新本地资源
                map[it.bookSourceUrl] = Pair(it, SYNC_LOCAL)
            }
        }
        val newList = map.map { it.value.first }
        BookDatabase.getDatabase().bookSourceDao().insertBookSourceList(newList)
        return createJsonFileToSync(
            BookDatabase.getDatabase().bookSourceDao().getBookSourceList()
        )
    }


    /**
     * 将列表写入以类名命名的json文件并上传到存储桶
     */
    suspend inline fun <reified T> createJsonFileToSync(
        list: List<T>
    ): SyncResult<Unit> {
        // Public and inline with a reified type, so the static element type at the call site names
        // the file; every member it calls must be public or @PublishedApi, so the internal
        // awaitTransfers carries that annotation.
        val bucketName = UserUsageConfig.s3BucketName
            ?: return SyncError(message = "存储桶名称错误")
        // List<Epub> writes "Epub.json"; only Book is renamed to SyncUtils.bookSyncJson. Because
        // the name comes from the static type, an empty list still writes "[]" under the right
        // name.
        val simpleFileName = T::class.java.simpleName + ".json"
        val jsonFileName =
            if (simpleFileName == "Book.json") SyncUtils.bookSyncJson else simpleFileName
        // FileConfig.filesDir is joined by plain concatenation, as throughout this class;
        // FileWriter truncates an existing file.
        val jsonFilePath = FileConfig.filesDir + jsonFileName
        // Any write or serialization error yields null and so a SyncError.
        val fileSyncJsonFile = try {
            PrintWriter(FileWriter(jsonFilePath)).use {
                it.write(Gson().toJson(list))
            }
            File(jsonFilePath)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return SyncError(message = "创建fileSync的Json文件失败")
        // The object key is the bare file name, so each JSON lives at the bucket root; upload also
        // saves a BreakPoint for it.
        val uploadResult = upload(bucketName, fileSyncJsonFile.name, fileSyncJsonFile)
        return when (uploadResult) {
            // The upload runs in the background: the result waits for its end, and a failed upload is an error.
            is SyncSuccess -> uploadResult.data.let { o ->
                awaitTransfers(listOf(o))
                // Only COMPLETED counts: awaitTransfers stops on any state other than IN_PROGRESS
                // or WAITING, so FAILED, PAUSED or WAITING_FOR_NETWORK end here as SyncError, as
                // does a null observer.
                if (o?.state == TransferState.COMPLETED) SyncSuccess() else SyncError(message = "上传${jsonFileName}失败")
            }
            is SyncError -> SyncError(uploadResult.code, uploadResult.message)
        }
    }


    /**
     * 获取所有RemoteObjectList
     */
    private suspend fun getObjectList(): SyncResult<out ObjectListing?> {
        // 判空存储桶名称
        val bucketName = UserUsageConfig.s3BucketName ?: return SyncError(message = "存储桶名称错误")
        // One listObjects call on the cached client; a client error is passed through unchanged.
        return when (val clientResult = getS3Client()) {
            is SyncSuccess -> {
                SyncSuccess(clientResult.data?.listObjects(bucketName))
            }
            is SyncError -> clientResult
        }
    }

    /**
     * Created once; its getCredentials reads UserUsageConfig on every call instead of holding the
     * keys, and refresh has nothing to reload.
     */
    private var sMobileClient: AWSCredentialsProvider? = null

    private fun getCredProvider(): AWSCredentialsProvider? {
        if (sMobileClient == null) {
            sMobileClient = object : AWSCredentialsProvider {
                override fun getCredentials(): AWSCredentials {
                    return getAWSCredentials()
                }

                override fun refresh() {
                }
            }
        }
        return sMobileClient
    }

    private fun getAWSCredentials(): BasicAWSCredentials {
        return BasicAWSCredentials(
            UserUsageConfig.s3AccessKey, UserUsageConfig.s3SecretKey
        )
    }

    /**
     * Built once per instance; the endpoint is read only on that first build, while credentials
     * keep coming through the provider.
     */
    private var sS3Client: AmazonS3Client? = null

    private suspend fun getS3Client(): SyncResult<out AmazonS3Client?> {
        // 如果已有缓存直接返回S3Client
        if (sS3Client == null) {
            try {
                // The try covers building and configuring the client; a thrown exception becomes
                // SyncError and leaves the cache empty, so the next call tries again.
                when (val endPoint = getEndPoint()) {
                    is SyncSuccess -> {
                        val s3Client = AmazonS3Client(getCredProvider(), s3ClientConfiguration())
                        // 连接OSS服务器
                        s3Client.setEndpoint(endPoint.data)
                        s3Client.setS3ClientOptions(
                            S3ClientOptions.builder()
                                .disableChunkedEncoding()
                                .build()
                        )
                        sS3Client = s3Client
                    }
                    is SyncError -> {
                        return endPoint
                    }
                }
            } catch (e: Exception) {
                return SyncError(message = e.toString())
            }
        }
        // On this path the cache is set, so the wrapped client is non-null.
        return SyncSuccess(sS3Client)
    }

    /**
     * A missing endpoint or bucket name gives SyncError; otherwise the bucket prefix is stripped
     * as in syncTest.
     */
    private fun getEndPoint(): SyncResult<String> {
        var s3Endpoint = UserUsageConfig.s3Endpoint
            ?: return SyncError(message = "存储桶网络地址不存在")
        val s3BucketName = UserUsageConfig.s3BucketName
            ?: return SyncError(message = "存储桶名称错误")
        if (s3Endpoint.contains(s3BucketName)) {
            s3Endpoint = s3Endpoint.substringAfter("$s3BucketName.")
        }
        return SyncSuccess(s3Endpoint)
    }


    /**
     * Built once from the cached S3 client and context; an S3 client error is passed through and
     * nothing is cached.
     */
    private var sTransferUtility: TransferUtility? = null

    private suspend fun getTransferUtility(): SyncResult<out TransferUtility?> {
        // 如果已有缓存直接返回
        if (sTransferUtility == null) {
            when (val s3ClientResult = getS3Client()) {
                is SyncSuccess -> {
                    sTransferUtility = TransferUtility.builder()
                        .context(context)
                        .s3Client(s3ClientResult.data)
                        .build()
                }
                is SyncError -> return s3ClientResult
            }
        }
        return SyncSuccess(sTransferUtility)
    }

    /**
     * 推送本地文件到云端，文件夹压缩后上传，删除记录不上传文件
     */
    suspend fun pushFile(
        fileSyncList: List<FileSync>,
        progressCallback: ((FileSync, Double) -> Unit)? = null
    ): SyncState {

        // Without a bucket name nothing is uploaded and the whole list fails.
        val bucketName =
            UserUsageConfig.s3BucketName
                ?: return SyncFail(message = "存储桶名称错误")
        // One count per record; every branch below, and COMPLETED or FAILED in the listener,
        // counts down once, and await at the end waits for all of them.
        val countDownLatch = CountDownLatch(fileSyncList.size)

        // 简化异步操作为同步状态
        var syncStateSuccess: SyncState = SyncComplete
        fileSyncList.forEach { fs ->
            val transferListener = object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState?) {
                    if (state == TransferState.COMPLETED) {
                        Timber.d("pushFile success: filePath=${fs.filePath}")
                        countDownLatch.countDown()
                    } else if (state == TransferState.FAILED) {
                        syncStateSuccess = SyncFail(message = "push file ${fs.filePath} fail")
                        countDownLatch.countDown()
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    if (bytesTotal > 0) {
                        // Progress is a fraction: 512 of 2048 bytes reports 0.25. A zero total is
                        // skipped, since dividing by it gives NaN or Infinity.
                        progressCallback?.invoke(fs, bytesCurrent.toDouble() / bytesTotal)
                    }
                }

                override fun onError(id: Int, ex: Exception?) {
                    Timber.e("pushFile error: filePath=${fs.filePath} ${ex?.message}")
                }
            }
            // Deletions transfer nothing and count as done at once.
            if (fs.operate.type == OperateType.DELETE) {
                Timber.d("pushFile success: filePath=${fs.filePath} ; operate.type = ${fs.operate.type}")
                countDownLatch.countDown()
            } else {
                if (fs.type == FileType.DIR) {
                    // For a DIR the parent directory of filePath under filesDir is zipped into
                    // cacheDir under the last path segment, and the zip is uploaded with filePath
                    // as its key: "a/b/c.zip" zips filesDir + "a/b/" into cacheDir + "c.zip".
                    val bookSourcePath =
                        FileConfig.filesDir +
                                fs.filePath.substringBeforeLast(File.separator) + File.separator
                    val dirPath =
                        FileConfig.cacheDir +
                                fs.filePath.substringAfterLast(File.separator)
                    val localZipDirectory = File(bookSourcePath)
                    val remoteZipFile = File(dirPath)

                    Zip4jUtils.zip(localZipDirectory, remoteZipFile)
                    val zipFile = File(dirPath)
                    // The zip step counts as successful only if the zip file exists afterwards.
                    if (zipFile.exists()) {
                        val upload = fs.filePath
                        upload(
                            bucketName,
                            upload,
                            zipFile,
                            transferListener
                        )
                    } else {
                        syncStateSuccess = SyncFail()
                        syncStateSuccess =
                            SyncFail(message = "create file ${zipFile.path} fail")
                        countDownLatch.countDown()
                    }
                } else {
                    // A FILE is uploaded directly, its path relative to filesDir serving as the
                    // object key.
                    val localFile = File(FileConfig.filesDir + fs.filePath)
                    if (localFile.exists()) {
                        // 上传文件 filePath 为远程参数
                        upload(
                            bucketName,
                            fs.filePath,
                            localFile,
                            transferListener
                        )
                    } else {
                        syncStateSuccess =
                            SyncFail(message = "create file ${localFile.path} fail")
                        countDownLatch.countDown()
                    }
                }
            }
        }
        // CountDownLatch.await blocks the calling thread, not just the coroutine, until every
        // record has been counted down.
        countDownLatch.await()
        return syncStateSuccess
    }


    /**
     * 拉取云端文件，先下载epub文件，全部完成后再下载其余文件
     */
    suspend fun pullFile(
        fileSyncList: List<FileSync>,
        progressCallback: ((FileSync, Double) -> Unit)? = null
    ): SyncState {
        val bucketName =
            UserUsageConfig.s3BucketName
                ?: return SyncFail(message = "存储桶名称错误")
        // Records are split by the EPUB suffix; all EPUB downloads finish before any other
        // download starts.
        val epubAssets = ArrayList<FileSync>()
        val zipAssets = ArrayList<FileSync>()
        fileSyncList.forEach {
            if (it.filePath.endsWith(Book.BookType.EPUB.suffix)) {
                epubAssets.add(it)
            } else {
                zipAssets.add(it)
            }
        }
        val countDownLatchEpub = CountDownLatch(epubAssets.size)
        var syncStateSuccess: SyncState = SyncComplete
        // A mutable holder handed to each PullFileCompletionListener and read once the EPUB latch
        // opens.
        val epubState = Ref.ObjectRef<SyncState>().apply { element = SyncComplete }
        epubAssets.forEach { fs ->
            val filePath = fs.filePath
            val sycFilePath = FileConfig.filesDir + filePath
            // filePath comes from the remote record; a path that resolves outside filesDir, such
            // as one containing "../", is refused and counted down so the latch still opens.
            if (!isInFilesDir(File(sycFilePath))) {
                syncStateSuccess = SyncFail(message = "pull file $sycFilePath fail")
                countDownLatchEpub.countDown()
                return@forEach
            }
            // Split on '/' rather than File.separator; directories are created only when the
            // parent is missing.
            val parentPath = sycFilePath.substringBeforeLast('/')
            // 父目录不存在时先创建对应的目录
            if (!File(parentPath).exists()) {
                createFileDirsByPath(sycFilePath)
            }
            val localFile = File(sycFilePath)
            // The archive is unzipped into its folder, then the FileSync row is stored. An
            // interrupted pull therefore keeps the older local record and is picked up again by the
            // next sync.
            val transferListener = PullFileCompletionListener(epubState, countDownLatchEpub, sycFilePath, progressCallback, fs, this)
            // download saves a BreakPoint before the listener is attached.
            download(bucketName, fs.filePath, localFile, transferListener)
        }
        // 等待文件被下载
        countDownLatchEpub.await()
        // An EPUB failure is kept, yet the other downloads still run.
        if (epubState.element is SyncFail) syncStateSuccess = epubState.element

        val countDownZipLatch = CountDownLatch(zipAssets.size)
        zipAssets.forEach { fs ->
            val transferListener = object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState?) {
                    if (state == TransferState.COMPLETED) {
                        Timber.d("pullFile success: filePath=${fs.filePath}")
                        // The FileSync row is stored only after the download completes, so a
                        // failed one keeps the older local row and the path is pulled again next
                        // time.
                        insertOrReplaceFileSync(fs)
                        countDownZipLatch.countDown()
                    } else if (state == TransferState.FAILED) {
                        syncStateSuccess = SyncFail(message = "pull file ${fs.filePath} fail")
                        countDownZipLatch.countDown()
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    if (bytesTotal > 0) {
                        progressCallback?.invoke(fs, bytesCurrent.toDouble() / bytesTotal)
                    }
                }

                override fun onError(id: Int, ex: Exception?) {
                    Timber.e("pullFile error: filePath=${fs.filePath} ${ex?.message}")
                }
            }
            val filePath = fs.filePath
            val sycFilePath = FileConfig.filesDir + filePath
            if (!isInFilesDir(File(sycFilePath))) {
                syncStateSuccess = SyncFail(message = "pull file $sycFilePath fail")
                countDownZipLatch.countDown()
                return@forEach
            }
            // Here parent directories are requested for every file, not only when missing.
            createFileDirsByPath(sycFilePath)
            val localFile = File(sycFilePath)
            download(bucketName, fs.filePath, localFile, transferListener)
        }
        // 等待文件被下载
        countDownZipLatch.await()
        return syncStateSuccess
    }

    /**
     * Makes two requests, an existence check and then the fetch. The returned S3Object holds an
     * open content stream that the caller reads and closes, as the merge methods do with use.
     */
    suspend fun getObject(objectKey: String): SyncResult<out S3Object?> {
        val bucketName = UserUsageConfig.s3BucketName
            ?: return SyncError(message = "存储桶不存在")
        return when (val clientResult = getS3Client()) {
            is SyncSuccess -> {
                val s3 = clientResult.data
                if (s3 == null)
                    return SyncError(message = "云端不存在文件:objectKey=$objectKey")
                // An absent object (a first sync) gives SyncSuccess holding null.
                if (!s3.doesObjectExist(bucketName, objectKey)) return SyncSuccess(null)
                SyncSuccess(s3.getObject(bucketName, objectKey))
            }
            is SyncError -> clientResult
        }
    }

    /**
     * 从上次的断点恢复传输
     */
    private suspend fun resumeFromBreakPoint() {
        // Without a bucket name the resume step is skipped silently.
        val bucketName = UserUsageConfig.s3BucketName ?: return
        val breakPointList =
            BookDatabase.getDatabase().breakPointDao().getBreakPointList()
        /**
         * 根据断点记录的传输状态重新上传、下载或恢复传输
         */
        if (breakPointList.isNotEmpty()) {
            // If no TransferUtility can be built, the break points stay and sync carries on.
            when (val transferUtilityResult = getTransferUtility()) {
                is SyncSuccess -> {
                    val transferUtility = transferUtilityResult.data
                    // Observers of every transfer restarted below, awaited together at the end.
                    val restarted = ArrayList<TransferObserver?>()
                    breakPointList.forEach { breakPoint ->
                        val transferObserver = transferUtility?.getTransferById(breakPoint.resId)
                        if (transferObserver != null && transferUtility != null) {
                            when (transferObserver.state) {
                                TransferState.FAILED -> {
                                    val resumeFile = File(FileConfig.filesDir + breakPoint.filePath)
                                    // A path outside filesDir is skipped and its break point kept,
                                    // so it is checked again on each sync.
                                    if (!isInFilesDir(resumeFile)) {
                                        Timber.d("resumeFromBreakPoint: skip id=${breakPoint.resId},filePath =${breakPoint.filePath}")
                                        return@forEach
                                    }
                                    // 上传中途断开，校验一下文件在不在
                                    if (breakPoint.state == UPLOAD) {
                                        // A missing local file means nothing is uploaded, though
                                        // the break point is still deleted below.
                                        Timber.d("resumeFromBreakPoint: 重新上传 id=${breakPoint.resId},filePath =${breakPoint.filePath} exists=${resumeFile.exists()}")
                                        if (resumeFile.exists()) {
                                            restarted += transferUtility.upload(
                                                bucketName,
                                                breakPoint.filePath,
                                                resumeFile
                                            )
                                        }
                                    } else {
                                        Timber.d("resumeFromBreakPoint: 重新下载 id=${breakPoint.resId},filePath =${breakPoint.filePath} exists=${resumeFile.exists()}")
                                        // These restarts call the TransferUtility directly, so no
                                        // new BreakPoint is saved for them.
                                        restarted += transferUtility.download(
                                            bucketName,
                                            breakPoint.filePath,
                                            resumeFile
                                        )
                                    }
                                    // Issued anew under another id: the failed record is done with, not retried on every sync.
                                    BookDatabase.getDatabase().breakPointDao().deleteBreakPoint(breakPoint)
                                }
                                // A running transfer is paused and resumed; if pause fails nothing
                                // is added, and the break point stays either way.
                                TransferState.IN_PROGRESS -> {
                                    // 当前正在传输判断是否可以暂停
                                    if (transferUtility.pause(breakPoint.resId)) {
                                        Timber.d("upload: 进行中  暂停后重新开始")
                                        restarted += transferUtility.resume(breakPoint.resId)
                                    }
                                }
                                // A completed transfer only needs its break point removed.
                                TransferState.COMPLETED -> {
                                    Timber.d("upload: 已经完成了${breakPoint.resId}")
                                    BookDatabase.getDatabase().breakPointDao()
                                        .deleteBreakPoint(breakPoint)
                                }
                                else -> {
                                    // Any other state, such as PAUSED or WAITING_FOR_NETWORK, is
                                    // resumed and its break point kept.
                                    restarted += transferUtility.resume(breakPoint.resId)
                                    Timber.d("upload: 正在上传中无需重复 恢复:  total: ${transferObserver.bytesTransferred}, current: ${transferObserver.bytesTotal}")
                                }
                            }
                        } else {
                            // 没有对应的就是已经传输完成了
                            Timber.d("upload: 已经完成了${breakPoint.resId}")
                            BookDatabase.getDatabase().breakPointDao().deleteBreakPoint(breakPoint)
                        }
                    }
                    // The restarted transfers end before the sync goes on, so a pull never writes into a file a
                    // resumed download is still writing.
                    awaitTransfers(restarted)
                }
                is SyncError -> {
                }
            }
        }
    }


    /**
     * 上传文件，需指定 bucketName filePath file 三个参数
     */
    suspend fun upload(
        bucketName: String,
        filePath: String,
        file: File,
        listener: TransferListener? = null
    ):
            SyncResult<out TransferObserver> {
        // Starts the upload at once through the cached TransferUtility, saves a BreakPoint, then
        // attaches the listener; the observer is returned so callers such as createJsonFileToSync
        // can poll it.
        when (val transferUtilityResult = getTransferUtility()) {
            is SyncSuccess -> {
                val utility = transferUtilityResult.data
                    ?: return SyncError(message = "获取传输实例失败")
                val observer = utility.upload(bucketName, filePath, file)
                saveBreakPoint(observer, UPLOAD)
                listener?.run {
                    observer.setTransferListener(this)
                }
                return SyncSuccess(observer)
            }
            is SyncError -> return transferUtilityResult
        }
    }

    /**
     * 下载云端文件
     */
    private suspend fun download(
        bucketName: String,
        filePath: String,
        file: File,
        listener: TransferListener? = null
    ):
            SyncResult<out TransferObserver> {
        // Same steps as upload, with the break point marked DOWNLOAD and the local file as the
        // target.
        when (val transferUtilityResult = getTransferUtility()) {
            is SyncSuccess -> {
                val utility = transferUtilityResult.data
                    ?: return SyncError(message = "获取传输实例失败")
                val observer = utility.download(bucketName, filePath, file)
                saveBreakPoint(observer, DOWNLOAD)
                listener?.run {
                    observer.setTransferListener(this)
                }
                return SyncSuccess(observer)
            }
            is SyncError -> return transferUtilityResult
        }
    }

    /**
     * 判断文件是否位于 filesDir 目录之内
     */
    private fun isInFilesDir(file: File): Boolean {
        // Canonical paths resolve ".." and symbolic links; the trailing separator keeps
        // "/data/files2/x" from matching a base of "/data/files", and filesDir itself does not
        // count as inside.
        val basePath = File(FileConfig.filesDir).canonicalFile.path.let {
            if (it.endsWith(File.separator)) it else it + File.separator
        }
        return file.canonicalFile.path.startsWith(basePath)
    }

    /**
     * 保存断点
     */
    private suspend fun saveBreakPoint(
        transferObserver: TransferObserver,
        state: String
    ) {
        // The object key is stored as filePath; resumeFromBreakPoint rebuilds the local path as
        // filesDir plus this key.
        val resId = transferObserver.id
        val filePath = transferObserver.key
        val breakPoint =
            BreakPoint(
                resId = resId,
                filePath = filePath,
                state = state
            )
        BookDatabase.getDatabase().breakPointDao().insertBreakPoint(breakPoint)
    }

    /** Waits until none of the transfers is still queued or running. */
    @PublishedApi internal fun awaitTransfers(transfers: List<TransferObserver?>) {
        // Polls every 50 ms on the calling thread with no timeout; null entries are ignored and an
        // empty list returns at once. It returns on any state besides IN_PROGRESS and WAITING,
        // failure included.
        while (transfers.any { it?.state == TransferState.IN_PROGRESS || it?.state == TransferState.WAITING }) Thread.sleep(50)
    }

}
