package com.drabelix.reader.sync.syncBase

/**
 * This sealed class represents a task result to help make handling loading data easier.
 */
sealed class SyncResult<out T>
