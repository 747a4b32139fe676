package com.drabelix.reader.sync.syncBase

/**
 * SyncState carrying download progress: completedCount out of totalCount, plus a progress
 * fraction.
 */
class SyncDownloadProgress(val completedCount: Int, val totalCount: Int, val progress: Double) :
    SyncState()
