/*
 * Shared ready-made results, a Unit SyncSuccess and a SyncError with no code or message, reused
 * instead of created each time.
 */
@file:JvmName("SyncResultKt")

package com.drabelix.reader.sync.syncBase

val SYNC_SUCCESS = SyncSuccess<Unit>()
val SYNC_ERROR = SyncError()
