/*
 * Watches one S3 download and reports its result to a shared sync run. Progress events pass the
 * byte fraction to the per-file callback. On completion the archive is unzipped, the file is
 * marked complete and recorded through utils, and on failure or error the shared state becomes
 * SyncFail. Both outcome paths count down the latch, so a thread waiting on it can continue and
 * then read syncState.
 */
package com.drabelix.reader.sync

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.drabelix.base.utils.ZipUtils
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import timber.log.Timber

class PullFileCompletionListener(
    private val syncState: Ref.ObjectRef<SyncState>,
    private val epubFilesCountDownLatch: CountDownLatch,
    private val filePath: String,
    private val progressCallback: ((FileSync, Double) -> Unit)?,
    private val fileSync: FileSync,
    private val utils: AwsUtils
) : TransferListener {
    override fun onStateChanged(id: Int, state: TransferState?) {
        when (state) {
            TransferState.FAILED -> {
                // The holder is shared with the other listeners of the run, and nothing here
                // resets it on a later success, so one failed file leaves the run failed.
                syncState.element = SyncFail()
                epubFilesCountDownLatch.countDown()
                Timber.d("pullFile  onStateChanged FAILED: id = $id")
            }
            TransferState.COMPLETED -> {

                // The downloaded archive is unpacked into its own parent directory
                val toDecompress = File(
                    filePath
                        .substringBeforeLast(File.separator) + File.separator
                )
                val destination = File(filePath)

                // Extraction runs before the progress report and the database write, so the file
                // is recorded only after unzip returns.
                ZipUtils.unzip(toDecompress, destination, deleteSource = true)

                progressCallback?.invoke(fileSync, utils.progressComplete)
                utils.insertOrReplaceFileSync(fileSync)

                Timber.d("pullFile onStateChanged COMPLETED: id =$id ; filePath = ${fileSync.filePath}")
                epubFilesCountDownLatch.countDown()
            }
            else -> {}
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        // Fraction of bytes received so far, e.g. 512 of 2048 gives 0.25.
        progressCallback?.invoke(fileSync, bytesCurrent.toDouble() / bytesTotal)
        Timber.d("pullFile onProgressChanged:id =$id  progress = ${bytesCurrent.toDouble() / bytesTotal}")
    }

    override fun onError(id: Int, ex: Exception?) {
        syncState.element = SyncFail()
        Timber.d("pullFile onError:id =$id  ex= ${ex?.message}")
        epubFilesCountDownLatch.countDown()
    }
}
