/*
 * Generic SyncResult carrying an optional payload, which is null when none is given.
 */
package com.drabelix.reader.sync.syncBase

class SyncSuccess<T>(val data: T? = null) : SyncResult<T>()
