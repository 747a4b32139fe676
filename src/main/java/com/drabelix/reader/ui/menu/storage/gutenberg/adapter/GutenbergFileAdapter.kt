/*
 * Lists Gutenberg files in a RecyclerView, showing each file's Chinese name and converted size,
 * and passing taps on the row's download view to gutenbergFileClickCallback. refreshGutenbergFiles
 * replaces the list, with a full rebind when nothing was shown before and a DiffUtil diff against
 * the prior list otherwise.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemGutenbergFileBinding
import com.drabelix.reader.ui.menu.storage.gutenberg.GutenbergFile

/**
 * Gutenberg 文件列表适配器
 */
class GutenbergFileAdapter(val context: Context) : RecyclerView.Adapter<GutenbergFileAdapter.GutenbergFileViewHolder>() {

    /**
     * Invoked with the file of the tapped row; only the download view triggers it, not the whole
     * row.
     */
    var gutenbergFileClickCallback: ((GutenbergFile) -> Unit)? = null

    private var gutenbergFiles = emptyList<GutenbergFile>()

    override fun getItemCount(): Int = gutenbergFiles.size

    override fun onBindViewHolder(holder: GutenbergFileViewHolder, position: Int) {
        val gutenbergFile = gutenbergFiles[position]

        holder.title.text = gutenbergFile.nameByChinese
        holder.size.text = gutenbergFile.getConverterSize()
        // Set again on each bind since holders are recycled, so the captured file always matches
        // the row's current position.
        holder.download.setOnClickListener(AntiShakeClickListener {
            gutenbergFileClickCallback?.invoke(gutenbergFile)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GutenbergFileViewHolder {
        val binding = ItemGutenbergFileBinding.inflate(LayoutInflater.from(context), parent, false)
        return GutenbergFileViewHolder(binding)
    }

    inner class GutenbergFileViewHolder(val binding: ItemGutenbergFileBinding) : RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title
        val size: TextView = binding.size
        val download: TextView = binding.download
    }

    // 刷新 Gutenberg 文件列表
    fun refreshGutenbergFiles(gutenbergFiles: List<GutenbergFile>) {
        val oldData = this.gutenbergFiles
        // With no prior rows there is nothing to diff, so a full refresh is used; this also covers
        // the first call after construction.
        if (oldData.isEmpty()) {
            this.gutenbergFiles = gutenbergFiles
            notifyDataSetChanged()
        } else {
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldData.size

                override fun getNewListSize(): Int = gutenbergFiles.size

                // Identity rather than equality decides whether an old and a new entry are the
                // same row; equality alone decides whether that row needs rebinding.
                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean = oldData[oldItemPosition] === gutenbergFiles[newItemPosition]

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean = oldData[oldItemPosition] == gutenbergFiles[newItemPosition]
            })

            // The field must hold the new list before dispatching, since RecyclerView reads sizes
            // and binds rows during dispatch.
            this.gutenbergFiles = gutenbergFiles
            diffResult.dispatchUpdatesTo(this)
        }
    }
}
