/*
 * Holds the sync state in LiveData and starts a backend sync only when no earlier job is still
 * running. The public sync passes a callback that sends every state the backend reports through
 * switchSyncState. switchSyncState posts to the main thread before setting the value, so backends
 * may report from IO threads. A request made while a job is active starts nothing and reports
 * SyncIng instead.
 */
package com.drabelix.reader.sync.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.sync.AwsUtils
import com.drabelix.reader.sync.BaiduUtils
import com.drabelix.reader.sync.WebDavUtils
import com.drabelix.reader.sync.syncBase.SyncIng
import com.drabelix.reader.sync.syncBase.SyncNone
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SyncViewModel : ViewModel() {

    private var syncJob: Job? = null

    private val _syncState = MutableLiveData<SyncState>(SyncNone)
    val syncState: LiveData<SyncState> get() = _syncState

    /**
     * 同步
     * @param type 同步类型
     */
    fun sync(type: Int) {
        sync(type) {
            switchSyncState(it)
        }
    }

    /**
     * 状态切换
     */
    fun switchSyncState(syncState: SyncState) {
        // LiveData's setValue must run on the main thread, and callers here include IO coroutines.
        ThreadUtils.postMainThread {
            _syncState.value = syncState
        }
    }

    /**
     * 重置同步状态
     */
    fun resetSyncState() {
        switchSyncState(SyncNone)
    }

    private fun sync(type: Int, state: (SyncState) -> Unit) {
        // A null job or a completed one allows a new launch; a job that is still active means
        // busy. Completion counts whether the job finished normally, failed or was cancelled.
        if (syncJob == null || syncJob?.isCompleted == true) {
            // An unrecognised type still launches a job, which has nothing to run and completes at
            // once.
            syncJob = viewModelScope.launch(Dispatchers.IO) {
                when (type) {
                    SyncUtils.AWS_S3 -> {
                        AwsUtils().sync(state)
                    }

                    SyncUtils.BAI_DU -> {
                        BaiduUtils().sync(state)
                    }

                    SyncUtils.WEB_DAV -> {
                        WebDavUtils().sync(state)
                    }

                    else -> {

                    }
                }
            }
        } else {
            state.invoke(SyncIng)
        }
    }
}
