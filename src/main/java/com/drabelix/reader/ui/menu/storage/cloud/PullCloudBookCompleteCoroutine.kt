/*
 * Finishes a pull for one SyncBook by recording a marker in its syncTypeList and then reporting
 * SyncComplete to the optional callback.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook

@JvmSynthetic
suspend fun StorageCloudViewModel.pullCloudBookCompleteCoroutine(
    syncBook: SyncBook,
    syncStateCallback: ((SyncBook, SyncState) -> Unit)?
) {
    // -1 is appended before the callback runs, so the callback already sees it, and it is appended
    // even when the callback is null.
    syncBook.syncTypeList.add(-1)
    syncStateCallback?.invoke(syncBook, SyncComplete)
}
