/*
 * Records file changes in the FileSync table so a later sync can act on them. Both functions run
 * on the shared IO scope and return before the database write finishes. Paths are stored relative
 * to FileConfig.filesDir, which is also the key that getFileSyncByPath looks up.
 */
package com.drabelix.reader.sync.syncBase

import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.FileSync

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object FileSyncUtils {

    val TAG = "FileSyncUtils"
    /**
     * coroutine scope
     */
    private val ioScope: CoroutineScope
        get() = ThreadUtils.ioScope

    /**
     * 创建某个文件夹下的所有文件到 database
     * @param file 文件夹路径
     */
    fun createFileInfo(file: File) {
        ioScope.launch {
            val fileList: MutableList<FileSync> = mutableListOf()
            var path: String
            // The walk goes top-down through every nested level, and the filter keeps files and
            // skips folders.
            for (subFile in file.walk().maxDepth(Int.MAX_VALUE).filter {
                it.isFile
            }) {
                // With filesDir "/data/files/", the path "/data/files/books/a.txt" is stored as
                // "books/a.txt". A path that does not contain filesDir is kept whole.
                path = subFile.path.substringAfter(FileConfig.filesDir)
                val fileSync = FileSync(
                    path, operate = Operate(type = OperateType.CREATE)
                )
                fileList.add(fileSync)
            }
            // An empty folder makes no database call.
            if (!fileList.isNullOrEmpty()) {
                BookDatabase.database.fileSyncDao().insertFileSyncList(fileList)
            }
        }
    }

    /**
     * 文件更新或新建
     */
    fun fileSyncUpdate(file: File) {
        ioScope.launch {
            val path = file.path.substringAfter(FileConfig.filesDir)
            var fileSync = BookDatabase.database.fileSyncDao().getFileSyncByPath(path)
            // An existing record is written back with its old operate unchanged, and only a new
            // path is marked UPDATE.
            if (fileSync == null) {
                fileSync = FileSync(path, operate = Operate(type = OperateType.UPDATE))
            }
            BookDatabase.database.fileSyncDao().insertFileSync(fileSync)
        }
    }
}
