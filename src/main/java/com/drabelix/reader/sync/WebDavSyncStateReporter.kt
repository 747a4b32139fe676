/*
 * Aggregates per-file WebDAV download progress into a SyncDownloadProgress. Each call stores one
 * file's value in the shared map, counts the entries equal to progressComplete, and sends that
 * count with the map size and the mean.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncState

internal class WebDavSyncStateReporter(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncState) -> Unit)?,
    private val utils: WebDavUtils
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {
        fileSync2ProgressMap[fileSync] = progress
        // The count recomputes over the whole map on every call, and only values exactly equal to
        // progressComplete count.
        val finish = fileSync2ProgressMap.filter { it.value == utils.progressComplete }.size
        // Always has at least the entry just stored, so no NaN; values 0.1, 0.3 and 0.8 average to
        // 0.4.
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
