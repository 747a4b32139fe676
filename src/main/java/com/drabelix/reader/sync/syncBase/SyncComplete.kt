package com.drabelix.reader.sync.syncBase

/**
 * Singleton SyncState that marks a sync as complete, shared by every reference.
 */
object SyncComplete : SyncState()
