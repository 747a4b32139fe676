package com.drabelix.reader.sync.syncBase

/**
 * SyncState for a failed sync, where the optional errorCode can change but the message cannot.
 */
class SyncFail(var errorCode: Int? = null, val message: String? = null) : SyncState()
