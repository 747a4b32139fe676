/*
 * Lists tags to pick from. The item at position 0 is an add-tag entry, and every other item
 * toggles its tag in the caller's selectedTags list. A tap on the add entry hands this adapter to
 * addTagCallback, so the caller can change allTags and refresh the list. Selection lives only in
 * selectedTags: each bind reads the selected look from it, and a toggle edits it and then rebinds
 * that one row.
 */
package com.drabelix.reader.ui.menu.bookshelf.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemTagBinding

class BookTagSelectAdapter(
    val context: Context,
    var allTags: List<String>,
    val selectedTags: MutableList<String>,
    val addTagCallback: (BookTagSelectAdapter) -> Unit
) : RecyclerView.Adapter<BookTagSelectAdapter.ItemTagSelectViewHolder>() {

    inner class ItemTagSelectViewHolder(
        val binding: ItemTagBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        val tag = binding.tag
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemTagSelectViewHolder {
        return ItemTagSelectViewHolder(ItemTagBinding.inflate(LayoutInflater.from(context)))
    }

    override fun onBindViewHolder(holder: ItemTagSelectViewHolder, position: Int) {
        val tag = allTags[position]
        holder.tag.text = tag

        // allTags[0] becomes the add entry whatever its text, so callers put the add label first;
        // an empty allTags binds nothing.
        if (position == 0) {
            // 第一项为添加标签入口
            holder.tag.setBackgroundResource(R.drawable.bg_add_tag_item)
            // The add entry is always drawn in the selected state of its background.
            holder.tag.isSelected = true
            holder.itemView.setOnClickListener {
                addTagCallback(this)
            }
        } else {
            holder.tag.setBackgroundResource(R.drawable.bg_select_tag_item_selector)
            if (selectedTags.contains(tag)) {
                holder.tag.isSelected = true
            } else {
                holder.tag.isSelected = false
            }
            holder.itemView.setOnClickListener {
                // The row's current look decides the toggle. For example, tapping an unselected
                // "novel" adds it to selectedTags, and the rebind then shows it as selected.
                if (holder.tag.isSelected) {
                    selectedTags.remove(tag)
                } else {
                    selectedTags.add(tag)
                }
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount() = allTags.size
}
