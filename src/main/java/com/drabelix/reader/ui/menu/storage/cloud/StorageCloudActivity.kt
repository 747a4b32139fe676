/*
 * Shows the user's cloud-stored books in a vertical list and lets each row start a pull or a push.
 * The adapter reports row actions through two callbacks. Each callback hands the book to the view
 * model and gets back a stream of sync states, which it writes onto the book, redraws, and turns
 * into toasts or log lines. On creation the view model fetches the cloud list behind a mask
 * dialog. The books are then numbered by position and handed to the adapter.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.databinding.ActivityStorageCloudBinding
import com.drabelix.reader.ui.menu.storage.cloud.adapter.StorageCloudAdapter
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncIng
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.util.MaskUtil
import timber.log.Timber

/**
 * Registers this screen under the given ARouter path so it can be opened by route rather than by
 * class.
 */
@Route(path = "/reader/storage/cloud")
class StorageCloudActivity : BaseActivity() {

    /**
     * Assigned in onCreate before initView runs, so every later use sees an inflated binding.
     */
    lateinit var binding: ActivityStorageCloudBinding

    private val storageCloudViewModel by viewModels<StorageCloudViewModel>()

    /**
     * Null until initView builds it, hence the safe call when the fetched list arrives.
     */
    private var storageCloudAdapter: StorageCloudAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageCloudBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must follow setContentView, because initView reads views from the binding.
        initView()
    }

    private fun initView() {
        storageCloudAdapter = StorageCloudAdapter(this@StorageCloudActivity).apply {
            // A pull is refused while the book reports isSyncing. Otherwise the view model calls
            // back once per state change, and each state is stored on the returned book before
            // updateSyncBook so the redraw shows it.
            pullCloudBookCallback = { syncBook, syncType ->
                if (!syncBook.isSyncing) {
                    storageCloudViewModel.pullCloudBook(syncBook, syncType) { returnSyncBook, syncState ->
                        returnSyncBook.syncState = syncState
                        updateSyncBook(returnSyncBook)
                        // Start, completion and failure reach the user as toasts. Progress and
                        // in-progress states only go to the log, and any other state is ignored.
                        when (syncState) {
                            is SyncStart -> {
                                Toast.makeText(context, "开始同步", Toast.LENGTH_SHORT).show()
                            }

                            is SyncComplete -> {
                                Toast.makeText(context, "同步完成", Toast.LENGTH_SHORT).show()
                            }

                            is SyncIng -> {
                                Timber.d("同步中")
                            }

                            is SyncDownloadProgress -> {
                                Timber.d("下载中:" + syncState.progress)
                            }

                            is SyncUploadProgress -> {
                                Timber.d("上传中:" + syncState.progress)
                            }

                            is SyncFail -> {
                                Toast.makeText(context, syncState.message, Toast.LENGTH_SHORT).show()
                            }

                            else -> {}
                        }
                    }
                } else {
                    // The book is already syncing, so no request is sent and only a wait-and-retry
                    // toast appears.
                    Toast.makeText(context, "正在同步中，请稍后操作", Toast.LENGTH_SHORT).show()
                }
            }
            // Same flow as the pull callback, but routed through pushCloudBook.
            pushCloudBookCallback = { syncBook, syncType ->
                if (!syncBook.isSyncing) {
                    storageCloudViewModel.pushCloudBook(syncBook, syncType) { returnSyncBook, syncState ->
                        returnSyncBook.syncState = syncState
                        updateSyncBook(returnSyncBook)
                        when (syncState) {
                            is SyncStart -> {
                                Toast.makeText(context, "开始同步", Toast.LENGTH_SHORT).show()
                            }

                            is SyncComplete -> {
                                Toast.makeText(context, "同步完成", Toast.LENGTH_SHORT).show()
                            }

                            is SyncIng -> {
                                Timber.d("同步中")
                            }

                            is SyncDownloadProgress -> {
                                Timber.d("下载中:" + syncState.progress)
                            }

                            is SyncUploadProgress -> {
                                Timber.d("上传中:" + syncState.progress)
                            }

                            is SyncFail -> {
                                Toast.makeText(context, syncState.message, Toast.LENGTH_SHORT).show()
                            }

                            else -> {}
                        }
                    }
                } else {
                    Toast.makeText(context, "正在同步中，请稍后操作", Toast.LENGTH_SHORT).show()
                }
            }
        }
        binding.cloudBookList.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = storageCloudAdapter
        }
        // The start lambda raises the mask before the fetch. The result lambda takes it down on
        // both the success and the error branch, so the dialog is not left open.
        storageCloudViewModel.initCloudBooks(
            start = {
                MaskUtil.showMaskDialog("正在获取云端数据请稍后...", this)
            }
        ) { optionResult ->
            when (optionResult) {
                is OptionSuccess -> {
                    // Null data is treated as an empty list, which still clears the adapter. Each
                    // book gets its index as position, so in a three-book list the last one gets
                    // 2.
                    MaskUtil.dismissMaskDialog()
                    (optionResult.data ?: listOf()).let { syncBookList ->
                        syncBookList.forEachIndexed { index, syncBook ->
                            syncBook.position = index
                            Timber.e("获取到的云端数据为：${syncBook.title} === ${syncBook.syncTypeList}")
                        }
                        // Runs after every position is set, so the adapter receives fully numbered
                        // books.
                        storageCloudAdapter?.refreshCloudBooks(syncBookList)
                    }
                }

                is OptionError -> {
                    // An error only closes the mask and logs the message. No toast is shown, and
                    // the adapter keeps whatever it held before.
                    MaskUtil.dismissMaskDialog()
                    Timber.e("出现错误：" + optionResult.message)
                }
            }
        }
    }


}
