/*
 * Merges per-file download progress into one SyncDownloadProgress. Each call overwrites that
 * file's entry in the caller-supplied map, then reports the finished count, the total number of
 * files and the mean progress.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncState

internal class BaiduSyncStateReporter(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncState) -> Unit)?,
    private val utils: BaiduUtils
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {
        fileSync2ProgressMap[fileSync] = progress
        // A file is counted only if its value equals progressComplete exactly; close values do not
        // count.
        val finish = fileSync2ProgressMap.filter { it.value == utils.progressComplete }.size
        // Mean of every stored value, e.g. 0.2 and 0.6 give 0.4; never NaN, because the map holds
        // at least this entry.
        val average = fileSync2ProgressMap.values.average()
        syncStateCallback?.let {
            it(
                SyncDownloadProgress(
                    finish, fileSync2ProgressMap.size, average
                )
            )
        }
    }
}
