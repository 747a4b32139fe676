/*
 * Announces the start of a pull for one SyncBook by sending SyncStart to the optional state
 * callback.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook

@JvmSynthetic
suspend fun StorageCloudViewModel.pullCloudBookStartCoroutine(
    syncStateCallback: ((SyncBook, SyncState) -> Unit)?,
    syncBook: SyncBook
) {
    // With a null callback nothing happens.
    syncStateCallback?.invoke(syncBook, SyncStart)
}
