/*
 * Shows a list of online books in a RecyclerView, loading each cover with Glide and filling the
 * title, author, description and formatted update time. `refreshOnlineBooks` swaps in a new list
 * and lets DiffUtil send only the row changes to the RecyclerView. A row click passes that row's
 * book to `onlineBookClickCallback`, which is read only when the click happens. The callback can
 * therefore be set or replaced at any time, and clicks are ignored while it is null.
 */
package com.drabelix.reader.ui.menu.storage.online.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemOnlineBookBinding
import com.drabelix.reader.ui.core.entity.OnlineBook
import com.drabelix.reader.util.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.imageview.ShapeableImageView

class OnlineBookAdapter(val context: Context) :
    RecyclerView.Adapter<OnlineBookAdapter.ItemOnlineBookViewHolder>() {

    var onlineBookClickCallback: ((OnlineBook) -> Unit)? = null
    /**
     * Replaced only by refreshOnlineBooks, which also notifies the RecyclerView, so the row count
     * and the bound data stay consistent.
     */
    private var onlineBooks: List<OnlineBook> = emptyList()


    inner class ItemOnlineBookViewHolder(val binding: ItemOnlineBookBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title
        val cover: ShapeableImageView = binding.cover
        val author: TextView = binding.author
        val descs: TextView = binding.descs
        val updateTime: TextView = binding.updateTime

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemOnlineBookViewHolder {
        val binding = ItemOnlineBookBinding.inflate(LayoutInflater.from(context), parent, false)
        return ItemOnlineBookViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return onlineBooks.size
    }

    override fun onBindViewHolder(holder: ItemOnlineBookViewHolder, position: Int) {
        val onlineBook = onlineBooks[position]

        // The cover value is added to the cache key through ObjectKey. The same drawable shows
        // while the image loads and when the load fails, including a null or bad cover.
        Glide.with(context)
            .load(onlineBook.cover)
            .placeholder(R.drawable.book_error)
            .error(R.drawable.book_error)
            .signature(ObjectKey(onlineBook.cover))
            .into(holder.cover)

        holder.title.text = onlineBook.title
        holder.author.text = onlineBook.author
        holder.descs.text = onlineBook.describe
        holder.updateTime.text = TimeUtil.format(onlineBook.updateTime)


        // A new listener is set on every bind, so a recycled row view reports the book it
        // currently shows, not an earlier one.
        holder.itemView.setOnClickListener(AntiShakeClickListener { _ ->
            onlineBookClickCallback?.invoke(onlineBook)
        })
    }


    fun refreshOnlineBooks(onlineBooks: List<OnlineBook>) {
        val oldData = this.onlineBooks
        val callback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return onlineBooks.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Rows match only when both lists hold the very same object. A new list of equal
                // but separately built books is sent as removals and insertions, not as changes.
                return oldData[oldItemPosition] === onlineBooks[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition] == onlineBooks[newItemPosition]
            }
        }

        // The new list is stored before the updates are dispatched, because the rebinds they
        // trigger read onlineBooks. The diff callback still sees the old list through oldData.
        this.onlineBooks = onlineBooks

        // The diff is computed on the calling thread.
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(this)
    }

}
