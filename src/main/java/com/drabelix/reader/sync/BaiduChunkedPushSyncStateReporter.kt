/*
 * Folds per-file upload progress into one SyncUploadProgress: each call stores the file's value in
 * the caller-owned map, then reports the count of files equal to progressComplete, the map size
 * and the mean value.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUploadProgress

internal class BaiduChunkedPushSyncStateReporter(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncState) -> Unit)?,
    private val utils: BaiduUtils
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {
        fileSync2ProgressMap[fileSync] = progress
        // Exact equality, so a file counts as finished only when its stored value matches
        // progressComplete exactly.
        val finish = fileSync2ProgressMap.filter { it.value == utils.progressComplete }.size
        // The map cannot be empty after the put above, so the mean is never NaN.
        val average = fileSync2ProgressMap.values.average()
        syncStateCallback?.let {
            it(
                SyncUploadProgress(
                    finish, fileSync2ProgressMap.size, average
                )
            )
        }
    }
}
