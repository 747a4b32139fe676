/*
 * Shows crawled chapters as table rows in a RecyclerView, each with a clickable title that reports
 * taps through titleClickListener. updateCrawlChapters replaces the backing list and redraws every
 * row. onBindViewHolder then styles each row from three things: the chapter's isSelected flag,
 * whether the row is last, and the shared editor and cut modes in CommonHelper.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.drabelix.crawler.data.entities.CrawlChapter
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemOnlineTableBinding
import com.drabelix.reader.ui.common.CommonHelper

class CrawlTableAdapter(val context: Context) :
    RecyclerView.Adapter<CrawlTableAdapter.StorageReadTableViewHolder>() {

    /**
     * Receives the bound chapter and the tapped title view; while null, title taps do nothing.
     */
    var titleClickListener: ((chapter: CrawlChapter, titleView: View) -> Unit)? = null
    /**
     * Backing list that onBindViewHolder and getItemCount read by position; it is changed only by
     * clearing and refilling it.
     */
    private val rootsNodes = mutableListOf<CrawlChapter>()

    private fun setRootsNodes(crawlChapters: List<CrawlChapter>) {
        rootsNodes.clear()
        rootsNodes.addAll(crawlChapters)
    }

    inner class StorageReadTableViewHolder(val binding: ItemOnlineTableBinding) :
        RecyclerView.ViewHolder(binding.root) {

        val tableContent: ConstraintLayout = binding.tableContent
        val tableTitle: TextView = binding.tableTitle

        init {
            // The binding is inflated without a parent, so the row has no layout params of its
            // own; these make it span the list's width and wrap its height.
            itemView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StorageReadTableViewHolder {
        val view = ItemOnlineTableBinding.inflate(LayoutInflater.from(context))
        return StorageReadTableViewHolder(view)
    }

    override fun onBindViewHolder(holder: StorageReadTableViewHolder, position: Int) {
        val chapter = rootsNodes[position]
        if (position != rootsNodes.size - 1) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
        } else {
            holder.tableContent.background = null
        }
        // Dimming applies only when both modes are on, and then only to selected chapters (alpha
        // 0.6). Every other case resets alpha to 1, so a recycled view never keeps an old dim.
        if (CommonHelper.tableEditorMode && CommonHelper.tableCutMode) {
            if (chapter.isSelected) {
                holder.itemView.alpha = 0.6f
            } else {
                holder.itemView.alpha = 1f
            }
        } else {
            holder.itemView.alpha = 1f
        }
        // Selection takes precedence over position. With 3 chapters, an unselected row at position
        // 2 gets no background, while a selected row at position 2 still gets the selected one.
        if (chapter.isSelected) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_selected)
        } else if (position != rootsNodes.size - 1) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
        } else {
            holder.tableContent.background = null
        }
        holder.tableTitle.text = chapter.title
        // The listener is replaced on every bind, so a recycled holder reports the chapter it
        // shows now.
        holder.tableTitle.setOnClickListener {
            titleClickListener?.invoke(chapter, it)
        }
    }

    override fun getItemCount(): Int {
        return rootsNodes.size
    }

    /**
     * The caller's list is copied, so later changes to it appear only after another call;
     * notifyDataSetChanged rebinds every visible row.
     */
    fun updateCrawlChapters(crawlChapters: List<CrawlChapter>) {
        rootsNodes.clear()
        rootsNodes.addAll(crawlChapters)
        notifyDataSetChanged()
    }

    @Suppress("unused")
    fun get(index: Int): CrawlChapter {
        return rootsNodes[index]
    }
}
