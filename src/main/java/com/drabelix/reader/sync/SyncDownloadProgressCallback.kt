/*
 * Aggregates per-file download progress into SyncDownloadProgress states, the same way the upload
 * aggregator builds SyncUploadProgress. Each call stores the file's latest fraction, then counts
 * the completed entries and averages all stored fractions for the optional state callback.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncState

/**
 * A file counts as done only when its progress exactly equals utils.progressComplete.
 */
internal class SyncDownloadProgressCallback(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncState) -> Unit)?,
    private val utils: AwsUtils
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {
        fileSync2ProgressMap[fileSync] = progress

        val doneFileCounters =
            fileSync2ProgressMap.count { (_, progress) -> progress == utils.progressComplete }

        // Averages the stored fractions, e.g. three files at 1.0, 0.5 and 0.0 give 0.5. totalCount
        // grows as each new file first reports.
        val average: Double = fileSync2ProgressMap.map { (_, value) -> value }.average()

        syncStateCallback?.invoke(
            SyncDownloadProgress(
                completedCount = doneFileCounters,
                totalCount = fileSync2ProgressMap.size,
                progress = average
            )
        )
    }
}
