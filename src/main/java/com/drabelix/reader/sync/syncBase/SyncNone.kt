package com.drabelix.reader.sync.syncBase

/**
 * Singleton SyncState with no data, one shared instance for every use.
 */
object SyncNone : SyncState()
