/*
 * Lists Gutenberg books in a RecyclerView, binding each row's Glide-loaded cover, title, subtitle
 * and download count, and passing row taps to gutenbergBookClickCallback. The list starts empty
 * and changes only through refreshGutenbergBooks, which rebinds everything on first fill and
 * otherwise applies a DiffUtil diff against the previous list.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemGutenbergBookBinding
import com.drabelix.reader.ui.menu.storage.gutenberg.Gutenberg
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

/**
 * Gutenberg 书籍列表适配器
 */
class GutenbergBookAdapter(val context: Context) : RecyclerView.Adapter<GutenbergBookAdapter.GutenbergBookViewHolder>() {

    /**
     * Read at tap time rather than at bind time, so setting it after rows are shown still works;
     * while it is null, taps do nothing.
     */
    var gutenbergBookClickCallback: ((Gutenberg) -> Unit)? = null

    private var gutenbergBooks = emptyList<Gutenberg>()

    override fun getItemCount(): Int = gutenbergBooks.size

    override fun onBindViewHolder(holder: GutenbergBookViewHolder, position: Int) {
        val gutenbergBook = gutenbergBooks[position]
        Glide.with(context)
            .load(gutenbergBook.getCoverUrl())
            .into(holder.cover)

        holder.title.text = gutenbergBook.title
        holder.author.text = gutenbergBook.subtitle
        // A null count writes an empty string instead of skipping the assignment, so a recycled
        // row never keeps the previous book's count.
        holder.extra.text = if (gutenbergBook.getDownloadCount() == null) "" else "下载量：${gutenbergBook.getDownloadCount()}"

        // Rebound on every bind because holders are reused; each listener captures the book for
        // this position.
        holder.itemView.setOnClickListener(AntiShakeClickListener {
            gutenbergBookClickCallback?.invoke(gutenbergBook)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GutenbergBookViewHolder {
        val binding = ItemGutenbergBookBinding.inflate(LayoutInflater.from(context), parent, false)
        return GutenbergBookViewHolder(binding)
    }

    inner class GutenbergBookViewHolder(val binding: ItemGutenbergBookBinding) : RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title
        val cover: ShapeableImageView = binding.cover
        val author: TextView = binding.author
        val descs: TextView = binding.descs
        val extra: TextView = binding.extra
    }

    // 刷新 Gutenberg 书籍列表
    fun refreshGutenbergBooks(gutenbergBooks: List<Gutenberg>) {
        // Kept so the diff callback can still read the previous list after the field is reassigned
        // below.
        val oldData = this.gutenbergBooks
        if (oldData.isEmpty()) {
            this.gutenbergBooks = gutenbergBooks
            notifyDataSetChanged()
        } else {
            // Rows match only when they hold the same instance; an equal but newly built object
            // counts as a removal plus an insertion. Example: old [a, b], new [b, c] gives a
            // removed, b kept, c inserted.
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldData.size

                override fun getNewListSize(): Int = gutenbergBooks.size

                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean = oldData[oldItemPosition] === gutenbergBooks[newItemPosition]

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean = oldData[oldItemPosition] == gutenbergBooks[newItemPosition]
            })

            // Assigned before dispatch because the resulting notifications make RecyclerView read
            // getItemCount and rebind from the new list.
            this.gutenbergBooks = gutenbergBooks
            diffResult.dispatchUpdatesTo(this)
        }
    }
}
