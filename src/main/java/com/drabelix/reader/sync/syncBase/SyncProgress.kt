package com.drabelix.reader.sync.syncBase

/**
 * Overall progress of the running file transfers, from 0.0 to 1.0, without item counts.
 */
class SyncProgress(val progress: Double) : SyncState()
