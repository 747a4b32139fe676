/*
 * Combines per-file WebDAV upload progress into a SyncUploadProgress. The map passed in keeps each
 * file's latest value across calls, and every update re-counts the files equal to progressComplete
 * and averages all values.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUploadProgress

internal class WebDavChunkedPushSyncStateReporter(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncState) -> Unit)?,
    private val utils: WebDavUtils
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {
        // Overwrites any earlier value for the same FileSync, so duplicate reports do not add
        // entries.
        fileSync2ProgressMap[fileSync] = progress
        // Uses strict equality with progressComplete, so only exact matches count as finished.
        val finish = fileSync2ProgressMap.filter { it.value == utils.progressComplete }.size
        // The map is non-empty here, so average() cannot return NaN; two files at 0.5 and 1.0 give
        // 0.75.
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
