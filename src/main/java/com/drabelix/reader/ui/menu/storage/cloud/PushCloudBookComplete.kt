/*
 * Reports SyncComplete for the given SyncBook through the optional state callback; nothing happens
 * when the callback is null.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook

private suspend fun pushCloudBookComplete(
    syncStateCallback: ((SyncBook, SyncState) -> Unit)?,
    syncBook: SyncBook
) {
    syncStateCallback?.invoke(syncBook, SyncComplete)
}
