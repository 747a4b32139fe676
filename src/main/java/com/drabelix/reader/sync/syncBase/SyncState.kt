/*
 * Sealed root of sync states; direct subclasses must share its package and module.
 */
package com.drabelix.reader.sync.syncBase

sealed class SyncState {
}
