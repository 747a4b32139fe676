/*
 * Gives sync subclasses their shared settings: the app context, the names of the JSON files
 * exchanged during sync, chunk sizes and progress bounds. It also has two helpers, one that
 * creates the parent folders for a path and one that stores a FileSync record on the IO scope.
 */
package com.drabelix.reader.sync.syncBase

import android.content.Context

import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.ReadApp
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.FileSync

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 与同步相关的参数和方法
 */
open class BaseSync {

    val context: Context = ReadApp.app.baseContext

    val fileSyncJson = "FileSync.json"

    val bookSyncJson = "MyBook.json"
    val epubSyncJson = "Epub.json"
    val pdfSyncJson = "Pdf.json"
    val mdSyncJson = "Md.json"
    val onlineSyncJson = "Online.json"
    val crawlBookSyncJson = "CrawlBook.json"
    val bookSourceSyncJson = "BookSource.json"

    val SYNC_REMOTE = 1
    val SYNC_LOCAL = 2

    /**
     * 分包上传或下载文件夹, 每次上传10个文件
     */
    val dirChunkedSize = 1
    val fileChunkedSize = 10

    // 总进度
    val progressComplete = 1.0
    /**
     * Progress is a fraction that runs from progressStart up to progressComplete (1.0), and only
     * BaseSync itself can move the start.
     */
    var progressStart = 0.0
        private set

    var directoryList: MutableList<String> = arrayListOf()


    /**
     * sync的Json列表参数
     */
    val bookSyncJsonList = listOf(
        epubSyncJson,
        pdfSyncJson,
        mdSyncJson,
        onlineSyncJson,
        bookSourceSyncJson,
        crawlBookSyncJson,
        bookSyncJson
    )

    /**
     * coroutine scope
     */
    private val ioScope: CoroutineScope
        get() = ThreadUtils.ioScope

    /**
     * 根据文件路径创建所有文件夹
     * @param filePath file path
     */
    fun createFileDirsByPath(filePath: String) {
        // For "books/a/b.json" this gives "books/a/", so only the parent folders are made. A path
        // with no separator comes back whole with a separator added, so mkdirs creates a folder of
        // that name.
        val fileName = filePath.substringBeforeLast(File.separator) + File.separator
        val file = File(fileName)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * 替换或者新建 fileSync
     */
    fun insertOrReplaceFileSync(fileSync: FileSync) {
        // launch returns at once and the insert happens later, so the row may not exist yet when
        // this method returns.
        ioScope.launch {
            BookDatabase.database.fileSyncDao().insertFileSync(fileSync)
        }
    }

}
