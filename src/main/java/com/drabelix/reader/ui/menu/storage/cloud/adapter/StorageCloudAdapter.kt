/*
 * Shows a list of SyncBook entries, one row per book. Each row has a title, markers for the places
 * the book is stored, and an expandable panel of push and pull buttons. The view holder reads the
 * connection flags in UserUsageConfig once, when it is built. onBindViewHolder combines those
 * flags with the book's syncTypeList each time a row is bound. Button taps do no syncing here:
 * they pass the book and a SyncUtils type to pushCloudBookCallback or pullCloudBookCallback, which
 * the owner sets. The owner replaces the list through refreshCloudBooks and asks for single-row
 * redraws through updateSyncBook.
 */
package com.drabelix.reader.ui.menu.storage.cloud.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ItemStorageCloudBinding
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook
import com.lihang.ShadowLayout

class StorageCloudAdapter(val context: Context) : RecyclerView.Adapter<StorageCloudAdapter.StorageCloudViewHolder>() {

    /**
     * Replaced as a whole by refreshCloudBooks and never edited in place here, though row clicks
     * change isExpand on the SyncBook objects inside it.
     */
    private var syncBookList: List<SyncBook> = emptyList()
    /**
     * Both callbacks may be null, and then a tap does nothing because of the safe call.
     */
    var pushCloudBookCallback: ((book: SyncBook, syncType: Int) -> Unit)? = null
    var pullCloudBookCallback: ((book: SyncBook, syncType: Int) -> Unit)? = null

    inner class StorageCloudViewHolder(val binding: ItemStorageCloudBinding): RecyclerView.ViewHolder(binding.root) {
        val bookInfo: ConstraintLayout = binding.bookInfo
        val bookName: TextView = binding.bookName
        val expandableLayout: LinearLayout = binding.expandableLayout
        val indicatorLocal: ShadowLayout = binding.indicatorLocal
        val indicatorWebDav: ShadowLayout = binding.indicatorWebDav
        val indicatorS3: ShadowLayout = binding.indicatorS3
        val indicatorBaidu: ShadowLayout = binding.indicatorBaidu
        val syncProgress: ShadowLayout = binding.syncProgress
        /**
         * Push button visibility is set only once, when the holder is created, from the connection
         * flag at that moment. onBindViewHolder never touches it, so a recycled holder keeps that
         * value.
         */
        val localToWebDav: ShadowLayout = binding.localToWebDav.apply {
            visibility = if (UserUsageConfig.webDavConnected) View.VISIBLE else View.GONE
        }
        val localToS3: ShadowLayout = binding.localToS3.apply {
            visibility = if (UserUsageConfig.s3Connected) View.VISIBLE else View.GONE
        }
        val localToBaidu: ShadowLayout = binding.localToBaidu.apply {
            visibility = if (UserUsageConfig.baiduConnected) View.VISIBLE else View.GONE
        }
        /**
         * Shown only when none of the three cloud connections is set, using the same creation-time
         * reading as the push buttons.
         */
        val cloudEmpty: ShadowLayout = binding.cloudEmpty.apply {
            visibility = if (!UserUsageConfig.webDavConnected && !UserUsageConfig.s3Connected && !UserUsageConfig.baiduConnected) View.VISIBLE else View.GONE
        }
        val optionLocal: ConstraintLayout = binding.optionLocal
        val optionWebDav: ConstraintLayout = binding.optionWebDav
        val optionS3: ConstraintLayout = binding.optionS3
        val optionBaidu: ConstraintLayout = binding.optionBaidu
        val webDavToLocal: ShadowLayout = binding.webDavToLocal
        val s3ToLocal: ShadowLayout = binding.s3ToLocal
        val baiduToLocal: ShadowLayout = binding.baiduToLocal
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StorageCloudViewHolder {
        val binding = ItemStorageCloudBinding.inflate(LayoutInflater.from(context), parent, false)
        return StorageCloudViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: StorageCloudViewHolder,
        position: Int
    ) {
        val book = syncBookList[position]
        holder.bookName.text = book.title
        holder.expandableLayout.visibility = if (book.isExpand) View.VISIBLE else View.GONE

        // Sync types: -1 local, 0 WebDAV, 1 S3, 2 Baidu
        holder.indicatorLocal.visibility = if (book.syncTypeList.contains(-1)) View.VISIBLE else View.GONE
        holder.indicatorWebDav.visibility = if (book.syncTypeList.contains(SyncUtils.WEB_DAV)) View.VISIBLE else View.GONE
        holder.indicatorS3.visibility = if (book.syncTypeList.contains(SyncUtils.AWS_S3)) View.VISIBLE else View.GONE
        holder.indicatorBaidu.visibility = if (book.syncTypeList.contains(SyncUtils.BAI_DU)) View.VISIBLE else View.GONE

        holder.optionLocal.visibility = if (book.syncTypeList.contains(-1)) View.VISIBLE else View.GONE
        // A cloud option row needs the book to be stored in that cloud and that cloud to be
        // connected, while the local row needs only -1 in syncTypeList.
        holder.optionWebDav.visibility = if (book.syncTypeList.contains(SyncUtils.WEB_DAV) && UserUsageConfig.webDavConnected) View.VISIBLE else View.GONE
        holder.optionS3.visibility = if (book.syncTypeList.contains(SyncUtils.AWS_S3) && UserUsageConfig.s3Connected) View.VISIBLE else View.GONE
        holder.optionBaidu.visibility = if (book.syncTypeList.contains(SyncUtils.BAI_DU) && UserUsageConfig.baiduConnected) View.VISIBLE else View.GONE

        // Pull buttons stay visible but are disabled, using the same two conditions as the option
        // rows above.
        holder.webDavToLocal.isEnabled = book.syncTypeList.contains(SyncUtils.WEB_DAV) && UserUsageConfig.webDavConnected
        holder.s3ToLocal.isEnabled = book.syncTypeList.contains(SyncUtils.AWS_S3) && UserUsageConfig.s3Connected
        holder.baiduToLocal.isEnabled = book.syncTypeList.contains(SyncUtils.BAI_DU) && UserUsageConfig.baiduConnected

        holder.syncProgress.visibility = if (book.isSyncing) View.VISIBLE else View.GONE

        holder.bookInfo.setOnClickListener {
            book.isExpand = !book.isExpand
            notifyItemChanged(position)
        }

        holder.localToWebDav.setOnClickListener(AntiShakeClickListener {
            pushCloudBookCallback?.invoke(book, SyncUtils.WEB_DAV)
        })

        holder.localToS3.setOnClickListener(AntiShakeClickListener {
            pushCloudBookCallback?.invoke(book, SyncUtils.AWS_S3)
        })

        holder.localToBaidu.setOnClickListener(AntiShakeClickListener {
            pushCloudBookCallback?.invoke(book, SyncUtils.BAI_DU)
        })

        holder.webDavToLocal.setOnClickListener(AntiShakeClickListener {
            pullCloudBookCallback?.invoke(book, SyncUtils.WEB_DAV)
        })

        holder.s3ToLocal.setOnClickListener(AntiShakeClickListener {
            pullCloudBookCallback?.invoke(book, SyncUtils.AWS_S3)
        })

        holder.baiduToLocal.setOnClickListener(AntiShakeClickListener {
            pullCloudBookCallback?.invoke(book, SyncUtils.BAI_DU)
        })
    }

    override fun getItemCount(): Int {
        return syncBookList.size
    }

    fun refreshCloudBooks(syncBooks: List<SyncBook>) {
        val oldData = syncBookList
        // The diff is calculated before syncBookList is swapped, because the callback must compare
        // the old list against the new one.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return syncBooks.size
            }

            override fun areItemsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean {
                // Rows match only when they are the very same SyncBook instance, so an equal but
                // newly built object counts as one removal plus one insertion.
                return oldData[oldItemPosition] === syncBooks[newItemPosition]
            }

            override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean {
                // For matched rows, SyncBook's equals decides whether the row needs rebinding.
                return oldData[oldItemPosition] == syncBooks[newItemPosition]
            }
        })

        // Swapped before dispatching, so getItemCount and onBindViewHolder already read the new
        // list when the update notifications arrive.
        syncBookList = syncBooks

        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Redraws one row using the index stored in syncBook.position, not a search of the list. With
     * 5 books, position 0 to 4 rebinds that row, while -1 or 5 is ignored.
     */
    fun updateSyncBook(syncBook: SyncBook) {
        val bookListSize: Int = syncBookList.size
        val position: Int = syncBook.position
        if (!(position < 0 || position >= bookListSize)) {
            notifyItemChanged(syncBook.position)
        }
    }
}
