/*
 * Handles a download for one FileSync that needs no extraction. Progress goes to the optional
 * callback unscaled. Success saves the record and reports progressComplete, and failure leaves
 * SyncFail in the shared Ref for the caller to read.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBaidu.download.ProgressDownloadCallback
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class BaiduPullFileNoZipCallback(
    private val utils: BaiduUtils,
    private val fileSync: FileSync,
    private val progressCallback: ((FileSync, Double) -> Unit)?,
    private val syncState: Ref.ObjectRef<SyncState>
) : ProgressDownloadCallback(1) {
    override fun onSucceed(remotePath: String, fileName: String, localPath: String) {
        // The record is saved before the completion report, so a listener reacting to completion
        // can already find it stored.
        utils.insertOrReplaceFileSync(fileSync)
        // progressComplete, rather than the last progress value, is what lets an aggregating
        // reporter count the file as done.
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
        // The Long is converted to Double without dividing by 100.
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
        // No progress report on failure, so the file's last value stays in any aggregate map.
        syncState.element = SyncFail(errorCode, msg)
        Timber.d("pullFile onFail:remotePath= $remotePath ,localPath=$localPath ,errorCode=$errorCode, msg=$msg")
    }
}
