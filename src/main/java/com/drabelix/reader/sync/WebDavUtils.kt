/*
 * Runs two-way sync between the app's files folder, its book database tables and a "reader/"
 * folder on a WebDAV server. `sync` is the entry point. It makes sure the shared `sardine` client
 * exists, lists the remote JSON files, and reconciles file entries through `syncFile`. That step
 * pulls files with `pullFile` and pushes them in chunks with `pushFile`. Only after files succeed
 * does it merge each database table by last-operation time. Every reconcile step ends by rewriting
 * a table or file list as JSON and uploading it through `createJsonFileToSync`. The client field
 * and the base path are shared by all methods, so `initWebDav` must have run before any request.
 */
package com.drabelix.reader.sync

import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.Zip4jUtils
import com.drabelix.base.utils.ZipUtils
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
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
import com.drabelix.reader.util.FileUtils
import com.google.gson.Gson
import com.thegrizzlylabs.sardineandroid.DavResource
import com.thegrizzlylabs.sardineandroid.Sardine
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter

open class WebDavUtils : BaseSync() {

    val webCloudBasePath: String
        get() {
            return if (UserUsageConfig.webDavCloud?.endsWith(
                    File.separator,
                ) == true
            ) UserUsageConfig.webDavCloud + "reader/"
            else "${UserUsageConfig.webDavCloud}/reader/"
        }

    /**
     * Shared WebDAV client. It stays null until `initWebDav` succeeds. `sync`, `pushFile` and
     * `getAllFileFromRemote` create it on demand, while `pullFile` and the database merges use it
     * as it is. It is public because the inline `createJsonFileToSync` uses it.
     */
    var sardine: Sardine? = null

    /**
     * 初始化webDav
     * @return 同步结果SyncResult
     */
    suspend fun initWebDav(): SyncResult<Unit> {
        // Blank settings are reported as SyncError before any request is made. Network failures in
        // `exists` or `createDirectory` below are not caught here and propagate to the caller.
        if (UserUsageConfig.webDavCloud.isNullOrBlank()) return SyncError(message = "webDav服务链接错误")
        if (UserUsageConfig.webDavUsername.isNullOrBlank()) return SyncError(message = "webDav用户名错误")
        if (UserUsageConfig.webDavPassword.isNullOrBlank()) return SyncError(message = "webDav密码错误")
        // A fresh client replaces any earlier one each time this runs.
        sardine = OkHttpSardine()
        sardine?.setCredentials(UserUsageConfig.webDavUsername, UserUsageConfig.webDavPassword)
        // The "reader/" folder is created once, so later puts and lists under the base path have a
        // parent.
        if (sardine?.exists(webCloudBasePath) == false) {
            sardine?.createDirectory(webCloudBasePath)
        }
        return SyncSuccess(Unit)
    }

    /**
     * webDav测试连接功能
     * @param webDavCloud       服务器链接地址
     * @param webDavUsername   用户名
     * @param webDavPassword   用户密码
     * @param syncTestResult   回调用户界面 测试结果
     */
    suspend fun syncTest(
        webDavCloud: String,
        webDavUsername: String,
        webDavPassword: String,
        syncTestResult: (Boolean) -> Unit,
    ) {
        // Checks the settings the user typed, not the stored ones. It uses a local client, so the
        // shared `sardine` field is left untouched.
        try {
            // Same base-path rule as `webCloudBasePath`, applied to the argument.
            val webCloudBasePath = if (webDavCloud.endsWith(File.separator)) {
                "${webDavCloud}reader/"
            } else {
                "$webDavCloud/reader/"
            }
            val sardine = OkHttpSardine()
            sardine.setCredentials(webDavUsername, webDavPassword)
            // Creating the folder doubles as a write check. Any exception from a wrong password or
            // an unreachable host lands in the catch and reports false.
            if (sardine.exists(webCloudBasePath) == false) {
                sardine.createDirectory(webCloudBasePath)
            }
            syncTestResult(true)
        } catch (e: Exception) {
            Timber.d("syncTest: ${e.message}")
            syncTestResult(false)
        }
    }

    /**
     * 获取服务端所有文件
     * @return 同步结果SyncResult<out List<DavResource>>
     */
    suspend fun getAllFileFromRemote(): SyncResult<out List<DavResource>> {
        // Reuses an existing client. A null listing becomes an empty list rather than an error.
        sardine?.let {
            return SyncSuccess(it.list(webCloudBasePath) ?: emptyList())
        }
        // Without a client, it initializes first and passes an init SyncError straight back.
        return when (val initResult = initWebDav()) {
            is SyncSuccess -> {
                SyncSuccess(sardine?.list(webCloudBasePath) ?: emptyList())
            }

            is SyncError -> {
                initResult
            }
        }
    }

    /**
     * 上传文件
     * @param fileSyncList 需要上传的文件列表
     * @param progressCallback 回调用户界面 上传进度
     * @return 同步结果SyncState
     */
    suspend fun pushFile(
        fileSyncList: List<FileSync>,
        progressCallback: ((FileSync, Double) -> Unit)? = null,
    ): SyncState {
        // The result stays SyncComplete unless an entry fails. Failures do not stop the loop, so
        // the value returned is the message of the last failure.
        var result: SyncState = SyncComplete
        // Lazily connects. An init error ends the push before any entry is touched.
        if (sardine == null) {
            when (val initResult = initWebDav()) {
                is SyncSuccess -> {
                }

                is SyncError -> {
                    return SyncFail(initResult.code, initResult.message)
                }
            }
        }
        fileSyncList.forEach { fileSync ->
            Timber.d("pushFile path: ${fileSync.filePath}")
            // Remote parent folders are created outside the try, so a failing directory request
            // escapes `pushFile` instead of being recorded as SyncFail.
            createChildrenDirectory(fileSync.filePath)
            try {
                // DELETE entries are only logged here; no request is sent for them.
                if (fileSync.operate.type == OperateType.DELETE) {
                    Timber.d("pushFile success: filePath=${fileSync.filePath} ; operate.type = ${fileSync.operate.type}")
                } else {
                    val file = when (fileSync.type) {
                        FileType.DIR -> {
                            // For a DIR entry, the local folder above the entry's last path
                            // segment is zipped. For example, filePath "books/abc" zips filesDir +
                            // "books/" into cacheDir + "abc".
                            val parentPath = FileConfig.filesDir +
                                    fileSync.filePath
                                        .substringBeforeLast(File.separator) +
                                    File.separator
                            val zipFileCache =
                                FileConfig.cacheDir + fileSync.filePath.substringAfterLast(File.separator)
                            Zip4jUtils.zip(
                                File(parentPath),
                                File(zipFileCache),
                            )
                            // The zip in the cache folder is what gets uploaded, under the entry's
                            // own path.
                            File(zipFileCache)
                        }

                        else -> {
                            File(FileConfig.filesDir + fileSync.filePath)
                        }
                    }
                    // The remote path mirrors the relative local path under the base path, which
                    // is the same path `pullFile` later reads.
                    sardine?.put(webCloudBasePath + fileSync.filePath, file, "application/x-www-form-urlencoded")
                    // Progress is reported only once per entry, jumping straight to the complete
                    // value after the upload returns.
                    progressCallback?.invoke(fileSync, progressComplete)
                    Timber.d("pushFile success: filePath = ${fileSync.filePath}")
                }
            } catch (e: Exception) {
                // Only this entry is marked failed; the remaining entries are still uploaded.
                result = SyncFail(message = e.message)
                Timber.d("pushFile error: ${e.message}")
            }
        }
        return result
    }

    /**
     * 下载文件
     * @param fileSyncList 需要下载的文件列表,在列表中可以指定文件的路径
     * @param progressCallback 回调用户界面 下载进度
     * @return 同步结果SyncState
     */
    suspend fun pullFile(
        fileSyncList: List<FileSync>,
        progressCallback: ((FileSync, Double) -> Unit)? = null,
    ): SyncState {
        // Entries are split by EPUB suffix, and all EPUB downloads run first. EPUB files are
        // unpacked after download; every other file is copied as is.
        val unzipFileList = fileSyncList.filter {
            it.filePath.endsWith(Book.BookType.EPUB.suffix)
        }
        val noUnzipFileList = fileSyncList.filter {
            !it.filePath.endsWith(Book.BookType.EPUB.suffix)
        }
        // One stream variable serves every download. Each stream is closed by its own `use` block.
        var inputStream: InputStream? = null
        // A single try covers both loops, so the first failure stops all remaining downloads.
        // Files already written and their FileSync records stay in place.
        try {
            unzipFileList.forEach { fileSync ->
                Timber.d("pullFile path: ${fileSync.filePath}")
                // The relative path is resolved and checked against the files folder before
                // anything is written.
                val filePath = localPathInFilesDir(fileSync.filePath)
                inputStream = sardine?.get(webCloudBasePath + fileSync.filePath)
                // Parent folders are created only when missing for EPUB entries, but
                // unconditionally for other entries.
                val parentFile = File(filePath.substringBeforeLast('/'))
                if (parentFile.exists() == false) {
                    createFileDirsByPath(filePath)
                }
                inputStream.use {
                    FileUtils().copyFile(it, filePath)
                }
                // The downloaded EPUB is passed to `ZipUtils.unzip` together with the folder that
                // holds it.
                ZipUtils.unzip(
                    File(filePath.substringBeforeLast('/') + File.separator),
                    File(filePath),
                    false,
                    true,
                )
                progressCallback?.invoke(fileSync, progressComplete)
                // The entry is stored locally only after its file is written, so a failed download
                // leaves no record claiming it is in sync.
                insertOrReplaceFileSync(fileSync)
                Timber.d("pullFile success: filePath = ${fileSync.filePath}")
            }
            noUnzipFileList.forEach { fileSync ->
                Timber.d("pullFile path: ${fileSync.filePath}")
                val filePath = localPathInFilesDir(fileSync.filePath)
                inputStream = sardine?.get(webCloudBasePath + fileSync.filePath)
                createFileDirsByPath(filePath)
                inputStream.use {
                    FileUtils().copyFile(it, filePath)
                }
                progressCallback?.invoke(fileSync, progressComplete)
                insertOrReplaceFileSync(fileSync)
                Timber.d("pullFile success: filePath = ${fileSync.filePath}")
            }
            return SyncComplete
        } catch (e: Exception) {
            Timber.d("pullFile error: ${e.message}")
            return SyncFail(message = e.message)
        }
    }

    /**
     * Maps a server-supplied relative path into the files folder and rejects any that resolve
     * outside it. Canonical paths resolve ".." and symlinks first, so "books/a.epub" passes while
     * "../x" throws. The separator is appended to the base so that a sibling such as "files2" does
     * not match the prefix "files".
     */
    private fun localPathInFilesDir(relativePath: String): String {
        val filePath = FileConfig.filesDir + relativePath
        val basePath = File(FileConfig.filesDir).canonicalPath
        val targetPath = File(filePath).canonicalPath
        val basePrefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!targetPath.startsWith(basePrefix)) {
            throw Exception("文件路径不在应用目录内:$relativePath")
        }
        return filePath
    }

    /**
     * Creates each remote parent folder of a relative path, skipping the last segment, which is
     * the file or zip name. For "a/b/c.txt" it checks "a/" and then "a/b/". The `directoryList`
     * cache avoids repeating `exists` requests for folders already seen. An empty path splits into
     * one segment, so nothing is created.
     */
    private suspend fun createChildrenDirectory(path: String) {
        var modifyCurrentPath = ""
        val directoryGroup = path.split(File.separator)
        for (i in 0..directoryGroup.lastIndex - 1) {
            modifyCurrentPath += directoryGroup[i] + File.separator
            if (directoryList.contains(modifyCurrentPath) == false &&
                sardine?.exists(webCloudBasePath + modifyCurrentPath) != true
            ) {
                sardine?.createDirectory(webCloudBasePath + modifyCurrentPath)
                directoryList.add(modifyCurrentPath)
            }
        }
    }

    /**
     * Reports SyncStart first and then exactly one final state on every path shown: SyncComplete
     * or SyncFail.
     */
    suspend fun sync(syncStateCallback: ((SyncState) -> Unit)? = null) {
        syncStateCallback?.invoke(SyncStart)
        // A failed request (wrong password, server gone) ends the sync as SyncFail with its message.
        try {
        // Connects only when no client exists yet. Settings errors become SyncFail without any
        // network call.
        if (sardine == null) {
            when (val initResult = initWebDav()) {
                is SyncSuccess -> {}

                is SyncError -> {
                    syncStateCallback?.invoke(SyncFail(initResult.code, initResult.message))
                    return
                }
            }
        }
        // 加载云端的json文件列表
        val jsonFileString = sardine?.list(webCloudBasePath)?.filter {
            // Only names ending in ".json" are kept. This listing is shared by the file step and
            // every database step, so it is fetched only once.
            it.name.endsWith(".json")
        }
        // 同步文件数据
        val fileSyncState = syncFile(
            jsonFileString?.firstOrNull { it.name == fileSyncJson },
            syncStateCallback,
        )
        // A file-sync failure reports SyncFail and skips every database step.
        if (fileSyncState is SyncFail) {
            // Pulled or pushed files have not reached the databases yet, so the database JSON
            // files are left as they were.
            syncStateCallback?.invoke(fileSyncState)
            return
        } else if (fileSyncState !is SyncComplete) {
            // Any other state ends the run as complete, without merging databases.
            syncStateCallback?.invoke(SyncComplete)
            return
        }
        // 同步数据库数据
        for (databaseJson in bookSyncJsonList) {
            // Tables are merged in the order of `bookSyncJson`. The first SyncError stops the run,
            // so the tables before it stay merged and those after it are untouched.
            val result = syncDatabase(
                databaseJson,
                jsonFileString,
            )
            if (result is SyncError) {
                syncStateCallback?.invoke(SyncFail(result.code, result.message))
                return
            }
        }
        syncStateCallback?.invoke(SyncComplete)
        } catch (e: Exception) {
            // This also catches the exception `syncDatabase` throws for an unknown JSON name.
            syncStateCallback?.invoke(SyncFail(message = e.message))
        }
    }

    private suspend fun syncDatabase(
        jsonFileString: String,
        jsonFileList: List<DavResource>?,
    ): SyncResult<Unit> {
        // A null resource means the server has no copy of this table yet. Each per-table merge
        // then just uploads the local rows.
        val davResource = jsonFileList?.firstOrNull { it.name == jsonFileString }
        if (jsonFileString == epubSyncJson) {
            return syncEpubDatabase(davResource)
        } else if (jsonFileString == pdfSyncJson) {
            return syncPdfDatabase(davResource)
        } else if (jsonFileString == mdSyncJson) {
            return syncMdDatabase(davResource)
        } else if (jsonFileString == onlineSyncJson) {
            return syncOnlineDatabase(davResource)
        } else if (jsonFileString == crawlBookSyncJson) {
            return syncCrawlBookDatabase(davResource)
        } else if (jsonFileString == bookSourceSyncJson) {
            return syncBookSourceDatabase(davResource)
        } else if (jsonFileString == bookSyncJson) {
            return syncBookDatabase(davResource)
        } else {
            // Any name without a matching merge method throws, and `sync` turns that into
            // SyncFail.
            throw Exception("无法生成相应的json文件:$jsonFileString")
        }
    }

    private suspend fun syncFile(
        fileSyncDav: DavResource?,
        syncStateCallback: ((SyncState) -> Unit)? = null,
    ): SyncState {
        // Local FileSync rows are read before the remote list. With no remote file and no local
        // rows, there is nothing to reconcile.
        val localFileList = BookDatabase.database.fileSyncDao().getFileSyncList()
        if (fileSyncDav == null && localFileList.isEmpty()) {
            return SyncComplete
        }
        // Starts as a copy of the remote list. Each pushed chunk is folded in, and the whole map
        // is re-uploaded as the new remote file list.
        val localFileSyncDataMap: MutableMap<String, FileSync> = mutableMapOf()
        // Keyed by relative path. The Int marks whether the winning entry came from the server
        // (SYNC_REMOTE) or this device (SYNC_LOCAL).
        val fileSyncDataMap: MutableMap<String, Pair<FileSync, Int>> = mutableMapOf()
        // The remote list is downloaded only if the listing showed it, but it is fetched by the
        // `fileSyncJson` name rather than the resource itself.
        val remoteFileList = if (fileSyncDav == null) null else sardine?.get(webCloudBasePath + fileSyncJson)
        val remoteFileSyncData: List<FileSync>? = if (fileSyncDav == null) {
            emptyList()
        } else {
            DataBaseSyncUtils.getListByString(
                BufferedReader(InputStreamReader(remoteFileList)).use { it.readText() },
                FileSync::class.java,
            )
        }
        // Remote entries go in first, so local entries can then overwrite them when newer.
        remoteFileSyncData?.forEach { fileSync ->
            fileSyncDataMap[fileSync.filePath] = Pair(fileSync, SYNC_REMOTE)
            localFileSyncDataMap[fileSync.filePath] = fileSync
        }
        localFileList.forEach { fileSync ->
            val remoteFileSyncPair = fileSyncDataMap[fileSync.filePath]
            // Newest operation time wins. For example, remote 100 and local 200 gives a push,
            // remote 200 and local 100 keeps the remote entry for pulling, and equal times drop
            // the path entirely. Paths only on the server stay remote.
            if (remoteFileSyncPair == null || remoteFileSyncPair.first.operate.time < fileSync.operate.time) {
                fileSyncDataMap[fileSync.filePath] = Pair(fileSync, SYNC_LOCAL)
            } else if (remoteFileSyncPair.first.operate.time == fileSync.operate.time) {
                // 本地与云端一致，无需同步
                fileSyncDataMap.remove(fileSync.filePath)
            }
        }
        // 需要删除本地的文件列表
        fileSyncDataMap.filter {
            // Remote entries whose last operation is DELETE transfer no file. They are only stored
            // locally through `insertOrReplaceFileSync`.
            it.value.second == SYNC_REMOTE && it.value.first.operate.type == OperateType.DELETE
        }.map {
            it.value.first
        }.forEach { fileSync ->
            insertOrReplaceFileSync(fileSync)
        }
        // 拉取文件
        val pullFileList = fileSyncDataMap.filter {
            // Newer remote entries that are not deletions are downloaded.
            it.value.second == SYNC_REMOTE && it.value.first.operate.type != OperateType.DELETE
        }.map {
            it.value.first
        }
        // 上传文件
        val pushFileList = fileSyncDataMap.filter {
            // Every local-winning entry is pushed, including DELETE entries, which `pushFile` only
            // logs.
            it.value.second == SYNC_LOCAL
        }.map {
            it.value.first
        }
        // Counts are logged before any transfer begins.
        Timber.d("pullFile pullTotalCount = ${pullFileList.size}")
        Timber.d("pushFile pushTotalCount = ${pushFileList.size}")
        // 同步中文件的进度显示
        val progressMap: MutableMap<FileSync, Double> = mutableMapOf()
        // Every pulled and pushed entry is seeded with the start value, so progress covers the
        // whole run from the start. If the same FileSync object were in both lists, it would count
        // once.
        pullFileList.forEach { progressMap[it] = progressStart }
        pushFileList.forEach { progressMap[it] = progressStart }
        // The sync bar shows the finished count of every pulled and pushed entry and their mean
        // progress, with the download icon while pulling and the upload icon while pushing.
        val syncState = WebDavChunkedPushSyncStateReporter(progressMap, syncStateCallback, this)
        // Pulls run before any push. A pull failure returns at once, so nothing is pushed and the
        // remote list is not rewritten.
        pullFile(
            fileSyncList = pullFileList,
            progressCallback = WebDavSyncStateReporter(progressMap, syncStateCallback, this),
        ).let {
            if (it is SyncFail) {
                return it
            }
        }
        // Directory entries are pushed in chunks of `dirChunkedSize`, before any plain files.
        pushFileList
            .filter {
                it.type == FileType.DIR
            }
            .chunked(dirChunkedSize)
            .forEach {
                when (
                    val pushState = pushFile(
                        fileSyncList = it,
                        progressCallback = syncState,
                    )
                ) {
                    is SyncComplete -> {
                        // Only after a chunk is fully uploaded are its entries written into the
                        // map. The remote list is then re-uploaded, so an interrupted run leaves
                        // the server list matching what was actually sent.
                        it.forEach {
                            localFileSyncDataMap[it.filePath] = it
                        }
                        val newFileSyncList = localFileSyncDataMap.values.toList()
                        // The whole list is re-uploaded after every chunk, not once at the end.
                        // Its size and the number of chunks set the cost.
                        val result = createJsonFileToSync(newFileSyncList)
                        if (result is SyncSuccess) {
                            Timber.d("完成DIR分组上传")
                        } else if (result is SyncError) {
                            // A failed list upload stops all later chunks.
                            return SyncFail(result.code, result.message)
                        }
                    }

                    is SyncFail -> {
                        return SyncFail(pushState.errorCode, pushState.message)
                    }

                    else -> {
                        // `pushFile` only returns SyncComplete or SyncFail, so any other state is
                        // treated as a programming error.
                        throw Exception("不正确的上传状态")
                    }
                }
            }
        // Files go in chunks of `fileChunkedSize`, with the same per-chunk list upload as the
        // directory chunks above.
        pushFileList
            .filter {
                it.type == FileType.FILE
            }
            .chunked(fileChunkedSize)
            .forEach {
                when (
                    val pushState = pushFile(
                        fileSyncList = it,
                        progressCallback = syncState,
                    )
                ) {
                    is SyncComplete -> {
                        it.forEach {
                            localFileSyncDataMap[it.filePath] = it
                        }
                        val newFileSyncList = localFileSyncDataMap.values.toList()
                        val result = createJsonFileToSync(newFileSyncList)
                        if (result is SyncSuccess) {
                            Timber.d("完成FILE分组上传")
                        } else if (result is SyncError) {
                            return SyncFail(result.code, result.message)
                        }
                    }

                    is SyncFail -> {
                        return SyncFail(pushState.errorCode, pushState.message)
                    }

                    else -> {
                        throw Exception("不正确的上传状态")
                    }
                }
            }
        return SyncComplete
    }

    /**
     * 如果存在相关的JSON文件，则补齐数据库的同步信息，
     * 否则，创建Book的JSON文件
     */
    private suspend fun syncBookDatabase(
        davResource: DavResource?,
    ): SyncResult<Unit> {
        // Local rows are read first, because with no remote file they are uploaded unchanged to
        // create the server copy.
        val localBookList = BookDatabase.database.bookDao().getBookList()
        if (davResource == null) {
            return createJsonFileToSync(localBookList)
        }
        // Keyed by MD5, so a remote and a local book with the same MD5 are one row.
        val remoteDatabaseSyncBookMap: MutableMap<String, Pair<Book, Int>> = mutableMapOf()
        // The table file is fetched by its fixed name; the resource argument is only checked for
        // presence.
        val remoteDatabaseSyncData: List<Book>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + bookSyncJson))).use { it.readText() },
            Book::class.java,
        )
        remoteDatabaseSyncData?.forEach { book ->
            remoteDatabaseSyncBookMap[book.MD5] = Pair(book, SYNC_REMOTE)
        }
        localBookList.forEach { book ->
            val remotePairBook = remoteDatabaseSyncBookMap[book.MD5]
            // On equal times the local row wins, which differs from `syncFile`, where a tie drops
            // the entry.
            if (remotePairBook == null || remotePairBook.first.operate.time <= book.operate.time) {
                remoteDatabaseSyncBookMap[book.MD5] = Pair(book, SYNC_LOCAL)
            }
        }
        // The merged list holds the remote-only rows, the remote rows that are newer, and the
        // local rows that won.
        val newRemoteDatabaseSyncBookMap = remoteDatabaseSyncBookMap.values.map {
            it.first
        }
        newRemoteDatabaseSyncBookMap.forEach { book ->
            if (book.progression.size < 3) {
                // A progression list shorter than three entries is rebuilt to three, keeping only
                // its first value. For example, [42] or [42, 7] becomes [42, 0, 0].
                val newProgression = mutableListOf(0, 0, 0).apply { this[0] = book.progression[0] }
                book.progression.clear()
                book.progression.addAll(newProgression)
            }
        }
        // The merged rows are written to the book table.
        BookDatabase.database.bookDao().insertBookList(newRemoteDatabaseSyncBookMap)
        // The uploaded file is built from a fresh read of the table, not from the merged list, so
        // it reflects the table after the insert.
        val newLocalBookList = BookDatabase.database.bookDao().getBookList()
        return createJsonFileToSync(newLocalBookList)
    }

    private suspend fun syncEpubDatabase(
        epubDavResource: DavResource?,
    ): SyncResult<Unit> {
        // Same merge as books, keyed by `bookMD5` and without the progression rebuild. With no
        // remote file, the local list is uploaded unchanged.
        val localEpubList = BookDatabase.database.epubDao().getAllEpub()
        if (epubDavResource == null) {
            return createJsonFileToSync(localEpubList)
        }
        val remoteDatabaseSyncEpubMap: MutableMap<String, Pair<Epub, Int>> = mutableMapOf()
        val remoteDatabaseSyncData: List<Epub>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + epubSyncJson))).use { it.readText() },
            Epub::class.java,
        )
        remoteDatabaseSyncData?.forEach { epub ->
            remoteDatabaseSyncEpubMap[epub.bookMD5] = Pair(epub, SYNC_REMOTE)
        }
        localEpubList.forEach { epub ->
            val remotePairEpub = remoteDatabaseSyncEpubMap[epub.bookMD5]
            // Equal operation times keep the local row.
            if (remotePairEpub == null || remotePairEpub.first.operate.time <= epub.operate.time) {
                remoteDatabaseSyncEpubMap[epub.bookMD5] = Pair(epub, SYNC_LOCAL)
            }
        }
        val newRemoteDatabaseSyncEpubMap = remoteDatabaseSyncEpubMap.values.map {
            it.first
        }
        // Merged rows are stored, and the table is read again for upload.
        BookDatabase.database.epubDao().insertEpubList(newRemoteDatabaseSyncEpubMap)
        val newLocalEpubList = BookDatabase.database.epubDao().getAllEpub()
        return createJsonFileToSync(newLocalEpubList)
    }

    private suspend fun syncPdfDatabase(
        pdfDavResource: DavResource?,
    ): SyncResult<Unit> {
        // PDF rows use the same merge, keyed by `bookMD5`, with local winning ties.
        val localPdfList = BookDatabase.database.pdfDao().getAllPdf()
        if (pdfDavResource == null) {
            return createJsonFileToSync(localPdfList)
        }
        val remoteDatabaseSyncPdfMap: MutableMap<String, Pair<Pdf, Int>> = mutableMapOf()
        val remoteDatabaseSyncData: List<Pdf>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + pdfSyncJson))).use { it.readText() },
            Pdf::class.java,
        )
        remoteDatabaseSyncData?.forEach { pdf ->
            remoteDatabaseSyncPdfMap[pdf.bookMD5] = Pair(pdf, SYNC_REMOTE)
        }
        localPdfList.forEach { pdf ->
            val remotePairPdf = remoteDatabaseSyncPdfMap[pdf.bookMD5]
            // Only a strictly newer remote time keeps the remote row.
            if (remotePairPdf == null || remotePairPdf.first.operate.time <= pdf.operate.time) {
                remoteDatabaseSyncPdfMap[pdf.bookMD5] = Pair(pdf, SYNC_LOCAL)
            }
        }
        val newRemoteDatabaseSyncPdfMap = remoteDatabaseSyncPdfMap.values.map {
            it.first
        }
        // The merged rows are written to the PDF table, which is then read back for upload.
        BookDatabase.database.pdfDao().insertPdfList(newRemoteDatabaseSyncPdfMap)
        val newLocalPdfList = BookDatabase.database.pdfDao().getAllPdf()
        return createJsonFileToSync(newLocalPdfList)
    }

    private suspend fun syncMdDatabase(
        mdDavResource: DavResource?,
    ): SyncResult<Unit> {
        // MD rows use the same merge, keyed by `bookMD5`, with local winning ties.
        val localMdList = BookDatabase.database.mdDao().getAllMd()
        if (mdDavResource == null) {
            return createJsonFileToSync(localMdList)
        }
        val remoteDatabaseSyncMdMap: MutableMap<String, Pair<Md, Int>> = mutableMapOf()
        val remoteDatabaseSyncData: List<Md>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + mdSyncJson))).use { it.readText() },
            Md::class.java,
        )
        remoteDatabaseSyncData?.forEach { md ->
            remoteDatabaseSyncMdMap[md.bookMD5] = Pair(md, SYNC_REMOTE)
        }
        localMdList.forEach { md ->
            val remotePairMd = remoteDatabaseSyncMdMap[md.bookMD5]
            // Only a strictly newer remote time keeps the remote row.
            if (remotePairMd == null || remotePairMd.first.operate.time <= md.operate.time) {
                remoteDatabaseSyncMdMap[md.bookMD5] = Pair(md, SYNC_LOCAL)
            }
        }
        val newRemoteDatabaseSyncMdMap = remoteDatabaseSyncMdMap.values.map {
            it.first
        }
        // The merged rows are written to the MD table, which is then read back for upload.
        BookDatabase.database.mdDao().insertMdList(newRemoteDatabaseSyncMdMap)
        val newLocalMdList = BookDatabase.database.mdDao().getAllMd()
        return createJsonFileToSync(newLocalMdList)
    }

    private suspend fun syncOnlineDatabase(
        mdDavResource: DavResource?,
    ): SyncResult<Unit> {
        // Online rows use the same merge, keyed by `bookMD5`, with local winning ties.
        val localOnlineList = BookDatabase.database.onlineDao().getAllOnline()

        if (mdDavResource == null) {
            return createJsonFileToSync(localOnlineList)
        }
        val remoteDatabaseSyncOnlineMap: MutableMap<String, Pair<Online, Int>> = mutableMapOf()
        val remoteDatabaseSyncData: List<Online>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + onlineSyncJson))).use { it.readText() },
            Online::class.java,
        )
        remoteDatabaseSyncData?.forEach { online ->
            remoteDatabaseSyncOnlineMap[online.bookMD5] = Pair(online, SYNC_REMOTE)
        }
        localOnlineList.forEach { online ->
            val remotePairOnline = remoteDatabaseSyncOnlineMap[online.bookMD5]
            // Only a strictly newer remote time keeps the remote row.
            if (remotePairOnline == null || remotePairOnline.first.operate.time <= online.operate.time) {
                remoteDatabaseSyncOnlineMap[online.bookMD5] = Pair(online, SYNC_LOCAL)
            }
        }
        val newRemoteDatabaseSyncOnlineMap = remoteDatabaseSyncOnlineMap.values.map {
            it.first
        }
        // The merged rows are written to the online table, which is then read back for upload.
        BookDatabase.database.onlineDao().insertOnlineList(newRemoteDatabaseSyncOnlineMap)
        val newLocalOnlineList = BookDatabase.database.onlineDao().getAllOnline()
        return createJsonFileToSync(newLocalOnlineList)
    }

    private suspend fun syncCrawlBookDatabase(
        mdDavResource: DavResource?,
    ): SyncResult<Unit> {
        // Crawled books are keyed by `bookUrl` instead of an MD5. Rows with the same URL merge
        // into one.
        val localCrawlBookList = BookDatabase.database.crawlBookDao().getCrawlBookList()

        if (mdDavResource == null) {
            return createJsonFileToSync(localCrawlBookList)
        }
        val remoteDatabaseSyncCrawlBookMap: MutableMap<String, Pair<CrawlBook, Int>> =
            mutableMapOf()
        val remoteDatabaseSyncData: List<CrawlBook>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + crawlBookSyncJson))).use { it.readText() },
            CrawlBook::class.java,
        )
        remoteDatabaseSyncData?.forEach { crawlBook ->
            remoteDatabaseSyncCrawlBookMap[crawlBook.bookUrl] = Pair(crawlBook, SYNC_REMOTE)
        }
        localCrawlBookList.forEach { crawlBook ->
            val remotePairCrawlBook = remoteDatabaseSyncCrawlBookMap[crawlBook.bookUrl]
            // Only a strictly newer remote time keeps the remote row.
            if (remotePairCrawlBook == null || remotePairCrawlBook.first.operate.time <= crawlBook.operate.time) {
                remoteDatabaseSyncCrawlBookMap[crawlBook.bookUrl] = Pair(crawlBook, SYNC_LOCAL)
            }
        }
        val newRemoteDatabaseSyncCrawlBookMap = remoteDatabaseSyncCrawlBookMap.values.map {
            it.first
        }
        // The merged rows are written to the crawl book table, which is then read back for upload.
        BookDatabase.database.crawlBookDao().insertCrawlBookList(newRemoteDatabaseSyncCrawlBookMap)
        val newLocalCrawlBookList = BookDatabase.database.crawlBookDao().getCrawlBookList()
        return createJsonFileToSync(newLocalCrawlBookList)
    }

    private suspend fun syncBookSourceDatabase(
        mdDavResource: DavResource?,
    ): SyncResult<Unit> {
        // Book sources are keyed by `bookSourceUrl`, with the same newest-wins rule and local
        // winning ties.
        val localBookSourceList = BookDatabase.database.bookSourceDao().getBookSourceList()

        if (mdDavResource == null) {
            return createJsonFileToSync(localBookSourceList)
        }
        val remoteDatabaseSyncBookSourceMap: MutableMap<String, Pair<BookSource, Int>> =
            mutableMapOf()
        val remoteDatabaseSyncData: List<BookSource>? = DataBaseSyncUtils.getListByString(
            BufferedReader(InputStreamReader(sardine?.get(webCloudBasePath + bookSourceSyncJson))).use { it.readText() },
            BookSource::class.java,
        )
        remoteDatabaseSyncData?.forEach { bookSource ->
            remoteDatabaseSyncBookSourceMap[bookSource.bookSourceUrl] = Pair(bookSource, SYNC_REMOTE)
        }
        localBookSourceList.forEach { bookSource ->
            val remotePairBookSource = remoteDatabaseSyncBookSourceMap[bookSource.bookSourceUrl]
            // Only a strictly newer remote time keeps the remote row.
            if (remotePairBookSource == null || remotePairBookSource.first.operate.time <= bookSource.operate.time) {
                remoteDatabaseSyncBookSourceMap[bookSource.bookSourceUrl] =
                    Pair(bookSource, SYNC_LOCAL)
            }
        }
        val newRemoteDatabaseSyncBookSourceMap = remoteDatabaseSyncBookSourceMap.values.map {
            it.first
        }
        // The merged rows are written to the book source table, which is then read back for
        // upload.
        BookDatabase.database.bookSourceDao().insertBookSourceList(newRemoteDatabaseSyncBookSourceMap)
        val newLocalBookSourceList = BookDatabase.database.bookSourceDao().getBookSourceList()
        return createJsonFileToSync(newLocalBookSourceList)
    }

    /**
     * 将列表写入以类名命名的JSON文件，并上传到云端
     */
    suspend inline fun <reified T> createJsonFileToSync(
        list: List<T>,
    ): SyncResult<Unit> {
        // The file name comes from the reified element type at each call site. An Epub list
        // becomes "Epub.json", so renaming a synced class changes its remote file name.
        val filename = T::class.java.simpleName + ".json"
        // Only Book maps to a fixed name, `SyncUtils.bookSyncJson`; every other type keeps its
        // class-name file.
        val realFileName = when (filename) {
            "Book.json" -> {
                SyncUtils.bookSyncJson
            }

            else -> {
                filename
            }
        }
        // The JSON is written into the files folder first, overwriting any earlier copy, and is
        // then uploaded under its bare name directly below the base path.
        val filePath = FileConfig.filesDir + realFileName
        val file = try {
            // An empty list is written as "[]", so the server copy is still replaced.
            PrintWriter(FileWriter(filePath)).use {
                it.write(Gson().toJson(list))
            }
            File(filePath)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Write failures and upload failures both come back as SyncError, so callers never see an
        // exception from this method.
        return if (file == null) {
            SyncError(message = "创建fileSync的Json文件失败")
        } else {
            try {
                // With a null client the put is skipped and SyncSuccess is still returned.
                sardine?.put(webCloudBasePath + file.name, file, "application/x-www-form-urlencoded")
                SyncSuccess()
            } catch (e: Exception) {
                SyncError(message = e.message)
            }
        }
    }
}
