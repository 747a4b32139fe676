/*
 * Shows a flat list of online chapters in a RecyclerView. updateOnlineChapters replaces the whole
 * list and redraws every row. Binding then sets each row's background and opacity from the
 * chapter's selection flag, its position and the shared CommonHelper mode flags, and passes title
 * taps to titleClickListener.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemOnlineTableBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.entity.OnlineChapter

class OnlineTableAdapter(val context: Context) :
    RecyclerView.Adapter<OnlineTableAdapter.StorageReadTableViewHolder>() {

    //备注：rootsNodes只存放要展示的数据集合
    private val rootsNodes = mutableListOf<OnlineChapter>()
    private fun setRootsNodes(onlineChapter: List<OnlineChapter>) {
        rootsNodes.clear()
        rootsNodes.addAll(onlineChapter)
    }

    var titleClickListener: ((OnlineChapter, View) -> Unit)? = null


    inner class StorageReadTableViewHolder(val binding: ItemOnlineTableBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // onCreateViewHolder inflates with no parent, so the root loses the layout params from
            // its XML; every row is given full width and content height here instead.
            itemView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        }

        val tableContent = binding.tableContent
        val tableTitle = binding.tableTitle

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageReadTableViewHolder {
        val binding = ItemOnlineTableBinding.inflate(LayoutInflater.from(context))
        return StorageReadTableViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StorageReadTableViewHolder, position: Int) {
        val chapter = rootsNodes[position]
        // check是否是最后一个item
        if (position != rootsNodes.size - 1) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
        } else {
            holder.tableContent.background = null
        }
        // 判断选中节点/取消选中
        if (CommonHelper.tableEditorMode && CommonHelper.tableCutMode
            && chapter.isSelected
        ) {
            // Dimming needs both shared CommonHelper flags and the chapter's own selection. A
            // selected chapter outside cut editing keeps full opacity but still gets the selected
            // background below.
            holder.itemView.alpha = 0.6f
        } else {
            holder.itemView.alpha = 1f
        }
        // Selection wins over position: with 3 rows, a selected last row gets bg_table_selected,
        // while an unselected last row has no background.
        if (chapter.isSelected) {
            holder.tableContent.setBackgroundResource(R.drawable.bg_table_selected)
        } else {
            if (position != rootsNodes.size - 1) {
                holder.tableContent.setBackgroundResource(R.drawable.bg_table_unselect)
            } else {
                holder.tableContent.background = null
            }

        }
        //渲染数据
        holder.tableTitle.text = chapter.title
        //渲染点击
        holder.tableTitle.setOnClickListener {
            // The listener is read at tap time, so one assigned after binding is still used; while
            // it is null, taps do nothing.
            titleClickListener?.invoke(chapter, it)
        }

    }


    override fun getItemCount(): Int {
        return rootsNodes.size
    }

    // 批量更新集合
    fun updateOnlineChapters(onlineChapters: List<OnlineChapter>) {
        rootsNodes.clear()
        rootsNodes.addAll(onlineChapters)
        // Every row is rebound because the list can change length, and the last row's background
        // depends on the size.
        notifyDataSetChanged()
    }

    // 获取节点
    fun get(index: Int): OnlineChapter {
        return rootsNodes[index]
    }


}
