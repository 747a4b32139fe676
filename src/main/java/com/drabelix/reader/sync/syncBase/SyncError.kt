package com.drabelix.reader.sync.syncBase

/**
 * SyncResult for a failed task with an optional code and message; its Nothing type lets it stand
 * for any SyncResult<T>.
 */
class SyncError(
    val code: Int? = null, val message: String? = null
) : SyncResult<Nothing>()
