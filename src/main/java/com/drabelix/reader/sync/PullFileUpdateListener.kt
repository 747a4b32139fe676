/*
 * Tracks one S3 download of an update file for a shared sync run, with no unpacking step. Byte
 * fractions go to the per-file progress callback. Completion reports utils.progressComplete and
 * stores the FileSync through utils, while failure or error sets the shared state to SyncFail.
 * Each outcome path counts down the update latch so the waiting caller can proceed.
 */
package com.drabelix.reader.sync

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import timber.log.Timber

class PullFileUpdateListener(
    private val syncState: Ref.ObjectRef<SyncState>,
    private val updateFilesCountDownLatch: CountDownLatch,
    private val progressCallback: ((FileSync, Double) -> Unit)?,
    private val fileSync: FileSync,
    private val utils: AwsUtils
) : TransferListener {
    override fun onStateChanged(id: Int, state: TransferState?) {
        when (state) {
            TransferState.FAILED -> {
                // Shared with sibling listeners; a later COMPLETED in this listener does not clear
                // it.
                syncState.element = SyncFail()
                updateFilesCountDownLatch.countDown()
                Timber.d("pullFile  onStateChanged FAILED: id = $id")
            }
            TransferState.COMPLETED -> {

                // Passing exactly progressComplete lets an aggregator that compares by equality
                // count this file as done.
                progressCallback?.invoke(fileSync, utils.progressComplete)
                utils.insertOrReplaceFileSync(fileSync)

                Timber.d("pullFile onStateChanged COMPLETED: id =$id ; filePath = ${fileSync.filePath}")
                updateFilesCountDownLatch.countDown()
            }
            else -> {}
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        progressCallback?.invoke(fileSync, bytesCurrent.toDouble() / bytesTotal)
        Timber.d("pullFile onProgressChanged:id =$id  progress = ${bytesCurrent.toDouble() / bytesTotal}")
    }

    override fun onError(id: Int, ex: Exception?) {
        syncState.element = SyncFail()
        Timber.d("pullFile onError:id =$id  ex= ${ex?.message}")
        updateFilesCountDownLatch.countDown()
    }
}
