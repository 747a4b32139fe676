/*
 * Shows Storage entries in a RecyclerView, each row titled with its URL and iconed with the site's
 * favicon loaded through Glide. The list starts empty and changes only through refresh, which
 * diffs the old list against the new one and dispatches the updates. Taps on a row or its delete
 * icon go to the two optional callbacks, so nothing happens on a tap until the owner sets them.
 */
package com.drabelix.reader.ui.menu.storage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemStorageBinding
import com.drabelix.reader.db.model.Storage
import com.bumptech.glide.Glide
import java.net.URL

class StorageAdapter(val context: Context) :
    RecyclerView.Adapter<StorageAdapter.ItemStorageBindingViewHolder>() {
    /**
     * refresh replaces this reference and never mutates the list in place, which lets the diff
     * keep the previous list as its old data.
     */
    private var storageList: List<Storage> = emptyList()
    var onClickStorageCallBack: ((Storage) -> Unit)? = null
    var storageDeleteCallback: ((Storage) -> Unit)? = null
    
    inner class ItemStorageBindingViewHolder(binding: ItemStorageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        val storageImg: ImageView = binding.storageImg
        val storageTitle: TextView = binding.storageTitle
        val storageOptionDelete: ImageView = binding.storageOptionDelete
        
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemStorageBindingViewHolder {
        val binding = ItemStorageBinding.inflate(LayoutInflater.from(context), parent, false)
        return ItemStorageBindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemStorageBindingViewHolder, position: Int) {
        val storage = storageList[position]

        // Use the site's favicon as the storage icon
        val newUrl = URL(storage.url)
        Glide.with(context)
            .load(newUrl.protocol + "://" + newUrl.authority + "/favicon.ico")
            .override(holder.storageImg.width, holder.storageImg.height)
            .error(R.drawable.ic_storage)
            .into(holder.storageImg)
        holder.storageTitle.text = storage.url

        // Listeners are rebound on every bind so a recycled holder reports the Storage of its
        // current row.
        holder.itemView.setOnClickListener {
            onClickStorageCallBack?.invoke(storage)
        }

        holder.storageOptionDelete.setOnClickListener {
            storageDeleteCallback?.invoke(storage)
        }

    }

    override fun getItemCount(): Int {
        return storageList.size
    }

    fun refresh(storageList: List<Storage>) {
        val oldData = this.storageList
        val newData = storageList
        val diffStorage = object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Identity comparison: an equal but distinct instance counts as a different item,
                // so it is shown as a removal plus an insertion.
                return oldData[oldItemPosition] === newData[newItemPosition]
            }

            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition] == newData[newItemPosition]
            }
        }
        val diffResult = DiffUtil.calculateDiff(diffStorage)
        // The list is swapped before dispatch so that item counts and binds triggered by the
        // dispatch read the new data.
        this.storageList = storageList
        diffResult.dispatchUpdatesTo(this)
    }
}
