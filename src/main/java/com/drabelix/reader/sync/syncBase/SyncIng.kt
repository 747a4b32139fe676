package com.drabelix.reader.sync.syncBase

/**
 * Singleton SyncState that marks a sync as running, shared by every reference.
 */
object SyncIng : SyncState()
