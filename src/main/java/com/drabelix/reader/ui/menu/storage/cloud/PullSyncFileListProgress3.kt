/*
 * Tracks download progress for the files of one SyncBook in a caller-supplied map and reports the
 * combined state on the UI thread. Each call stores the file's latest progress, counts files whose
 * value equals SyncUtils.progressComplete exactly, and sends that count, the file total and the
 * mean progress to the callback, if one is set.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook

private class PullSyncFileListProgress3(
    private val fileSync2ProgressMap: MutableMap<FileSync, Double>,
    private val syncStateCallback: ((SyncBook, SyncState) -> Unit)?,
    private val syncBook: SyncBook
) : (FileSync, Double) -> Unit {
    override fun invoke(fileSync: FileSync, progress: Double) {
        fileSync2ProgressMap[fileSync] = progress

        val completeCount =
            fileSync2ProgressMap.entries.count { it.value == SyncUtils.progressComplete }
        // Mean over every tracked file, so values 1.0 and 0.5 give 0.75; the map cannot be empty
        // here because of the put above.
        val currentFileSync = fileSync2ProgressMap.values.average()

        ThreadUtils.runOnUiThread {
            syncStateCallback?.invoke(
                syncBook, SyncDownloadProgress(
                    completeCount,
                    fileSync2ProgressMap.size,
                    currentFileSync
                )
            )
        }
    }
}
