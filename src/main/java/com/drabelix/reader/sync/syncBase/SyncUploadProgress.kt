/*
 * Sync state carrying completed and total counts plus a separately supplied progress value.
 */
package com.drabelix.reader.sync.syncBase

class SyncUploadProgress(
    val completedCount: Int,
    val totalCount: Int,
    val progress: Double
) : SyncState()
