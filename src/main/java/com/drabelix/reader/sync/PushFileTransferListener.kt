/*
 * Watches one S3 upload for a shared push run. Byte fractions go to the per-file progress
 * callback, completion reports utils.progressComplete, and failure or error stores SyncFail in the
 * shared holder. Unlike the download listeners, it writes no database record. Each outcome path
 * counts down the latch so the caller waiting on every upload can continue and check syncState.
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

class PushFileTransferListener(
    private val syncState: Ref.ObjectRef<SyncState>,
    private val fileSync: FileSync,
    private val countDownLatch: CountDownLatch,
    private val progressCallback: ((FileSync, Double) -> Unit)?,
    private val utils: AwsUtils
) : TransferListener {
    override fun onStateChanged(id: Int, state: TransferState?) {
        when (state) {
            TransferState.FAILED -> {
                syncState.element = SyncFail()
                Timber.d("pushFile  onStateChanged FAILED: id = $id ; filePath = ${fileSync.filePath}")
                countDownLatch.countDown()
            }
            TransferState.COMPLETED -> {

                // Passing exactly progressComplete lets an aggregator that compares by equality
                // count this upload as finished.
                progressCallback?.invoke(fileSync, utils.progressComplete)

                Timber.d("pushFile onStateChanged COMPLETED: id =$id ; filePath = ${fileSync.filePath}")
                countDownLatch.countDown()
            }
            else -> {}
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        // Bytes sent over the total, e.g. 3000 of 12000 gives 0.25.
        progressCallback?.invoke(fileSync, bytesCurrent.toDouble() / bytesTotal)
        Timber.d("pushFile onProgressChanged:id =$id  progress = ${bytesCurrent.toDouble() / bytesTotal}")
    }

    override fun onError(id: Int, ex: Exception?) {
        syncState.element = SyncFail()
        Timber.d("pushFile onError:id =$id  ex= ${ex?.message}")
        countDownLatch.countDown()
    }
}
