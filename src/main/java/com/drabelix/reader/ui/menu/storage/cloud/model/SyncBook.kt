/*
 * Holds one entry, keyed by md5 and title, together with a mutable set of sync type codes and row
 * state for the UI: expansion, position and current sync state.
 */
package com.drabelix.reader.ui.menu.storage.cloud.model

import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncNone
import com.drabelix.reader.sync.syncBase.SyncState

data class SyncBook(
    val md5:String,
    val title:String,
    val syncTypeList:MutableSet<Int>
) {
    var isExpand:Boolean=false
    var position:Int=-1
    var syncState:SyncState= SyncNone
    /**
     * True for any state except SyncNone, SyncComplete and SyncFail, so new in-progress states
     * count as syncing without being listed here.
     */
    val isSyncing:Boolean get() {
        return syncState !is SyncNone && syncState !is SyncComplete && syncState !is SyncFail
    }
}
