/*
 * Lists tag names in a RecyclerView using the same row layout as the action menu, with a null
 * entry shown as the all-tags label. Each click hands that row's entry, null included, through
 * AntiShakeClickListener to the optional callback.
 */
package com.drabelix.reader.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemActionMenuBinding
import com.drabelix.reader.util.AppUtils

class BookTagAdapter(
    val context: Context,
    val tagList: List<String?>,
    val actionClickCallback: ((String?) -> Unit)? = null,
) : RecyclerView.Adapter<BookTagAdapter.ItemActionViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemActionViewHolder {
        // No parent is given here, so the width and height come only from the holder's init block.
        val binding = ItemActionMenuBinding.inflate(LayoutInflater.from(context))
        return ItemActionViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun onBindViewHolder(
        holder: ItemActionViewHolder,
        position: Int
    ) {
        val item = tagList[position]
        // null表示全部标签
        holder.title.text = item ?: AppUtils.getString(R.string.all_tag)
        holder.itemView.setOnClickListener(
            AntiShakeClickListener {
                // For the all-tags row this passes null, so the callback has to treat null as that
                // choice rather than as a missing tag.
                actionClickCallback?.invoke(item)
            }
        )
    }

    inner class ItemActionViewHolder(
        val binding: ItemActionMenuBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        val title = binding.title
        init {
            // Rows fill the list's width and wrap their height.
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
