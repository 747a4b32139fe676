/*
 * Reports a failed sync for one SyncBook by passing a SyncFail, built from the given code and
 * message, to the optional state callback.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook

@JvmSynthetic
suspend fun StorageCloudViewModel.invokeErrorSyncStateCoroutine(
    syncStateCallback: ((SyncBook, SyncState) -> Unit)?,
    syncBook: SyncBook,
    code: Int?,
    message: String?,
) {
    // With a null callback this does nothing; code and message may each be null and go into
    // SyncFail unchanged.
    syncStateCallback?.invoke(syncBook, SyncFail(code, message))
}
