/*
 * Writes the outcome of one download into a Ref holder that the caller reads afterwards. Success
 * wraps the local file, and failure becomes SyncError except for one code, which is treated as
 * success without a file.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.sync.syncBaidu.download.DownloadCallback
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncResult
import com.drabelix.reader.sync.syncBase.SyncSuccess
import java.io.File
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class BaiduDownloadCallback(
    private val syncResult: Ref.ObjectRef<SyncResult<File>>
) : DownloadCallback {
    override fun onSucceed(remotePath: String, fileName: String, localPath: String) {
        // The File is built from localPath as given; nothing here checks that it exists.
        syncResult.element = SyncSuccess(File(localPath))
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
        // Logged before mapping, so every failure leaves a trace, including the code that is
        // turned into success.
        Timber.d("errorCode=$errorCode;msg=$msg;remotePath=$remotePath;localPath=$localPath")
        // Error code -9 counts as a success without a downloaded file
        syncResult.element = when (errorCode) {
            -9 -> SyncSuccess(null)
            else -> SyncError(errorCode, msg)
        }
    }
}
