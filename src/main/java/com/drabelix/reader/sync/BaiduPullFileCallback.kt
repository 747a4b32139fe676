/*
 * Handles a zipped download for one FileSync record. Progress is forwarded as the raw value
 * converted to Double. On success the archive at filePath is extracted beside itself, the record
 * is saved and the complete value is reported. On failure SyncFail is placed in the shared Ref for
 * the caller.
 */
package com.drabelix.reader.sync

import com.drabelix.base.utils.ZipUtils
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBaidu.download.ProgressDownloadCallback
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import java.io.File
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class BaiduPullFileCallback(
    private val filePath: String,
    private val utils: BaiduUtils,
    private val fileSync: FileSync,
    private val progressCallback: ((FileSync, Double) -> Unit)?,
    private val syncState: Ref.ObjectRef<SyncState>
) : ProgressDownloadCallback(1) {
    override fun onSucceed(remotePath: String, fileName: String, localPath: String) {
        // Unzip the downloaded archive into its parent directory
        val path = filePath.substringBeforeLast(File.separator) + File.separator
        val pathFile = File(path)
        // Uses filePath, not the callback's localPath: "/a/b/book.zip" extracts into "/a/b/"; with
        // no separator, substringBeforeLast returns the whole string, so the target becomes
        // filePath plus a separator.
        ZipUtils.unzip(pathFile, File(filePath), false, true)
        // Runs only after unzip returns, so an exception thrown by unzip skips both the database
        // write and the completion report.
        utils.insertOrReplaceFileSync(fileSync)
        // Sends progressComplete instead of the last onProgress value, so an aggregating reporter
        // counts this file as finished.
        progressCallback?.let { it(fileSync, utils.progressComplete) }
        Timber.d("pullFile onSucceed:remotePath= $remotePath ,localPath=$localPath")
    }

    override fun onProgress(
        remotePath: String,
        fileName: String,
        localPath: String,
        progress: Long,
        currentSize: Long,
        totalSize: Long
    ) {
        // Not scaled, unlike the upload progress classes, which divide by 100.
        progressCallback?.let { it(fileSync, progress.toDouble()) }
        Timber.d("pullFile progress: remotePath= $remotePath ,localPath=$localPath progress = ${progress.toDouble()}")
    }

    override fun onFail(
        remotePath: String,
        fileName: String,
        localPath: String,
        errorCode: Int,
        msg: String,
        extraCode: Int,
        extraInfo: String
    ) {
        // Only the state is set and progressCallback is not called, so an aggregating reporter
        // keeps this file's last value and never counts it as finished.
        syncState.element = SyncFail(errorCode, msg)
        Timber.d("pullFile onFail:remotePath= $remotePath ,localPath=$localPath ,errorCode=$errorCode, msg=$msg")
    }
}
