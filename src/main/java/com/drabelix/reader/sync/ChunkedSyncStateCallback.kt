/*
 * Turns per-file upload progress reports into aggregate SyncUploadProgress states. Each call
 * stores one FileSync's latest fraction in the shared map, counts entries equal to
 * utils.progressComplete, averages all stored fractions and passes the result to the optional
 * state callback.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUploadProgress

internal class ChunkedSyncStateCallback(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncState) -> Unit)?,
    private val utils: AwsUtils,
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {

        // Overwrites the earlier value for an equal key, so repeated reports for one file do not
        // raise totalCount.
        fileSync2ProgressMap[fileSync] = progress

        val doneFileCounters =
            fileSync2ProgressMap.count { (_, progress) -> progress == utils.progressComplete }

        // Averages only the files that have reported so far, e.g. 0.2 and 0.6 give 0.4.
        val average: Double = fileSync2ProgressMap.map { (_, value) -> value }.average()

        syncStateCallback?.invoke(
            SyncUploadProgress(
                completedCount = doneFileCounters,
                totalCount = fileSync2ProgressMap.size,
                progress = average
            )
        )
    }
}
