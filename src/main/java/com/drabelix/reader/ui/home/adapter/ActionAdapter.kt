/*
 * Shows ActionMenu entries in a RecyclerView, one row per list position, with each title loaded
 * from the entry's string resource. Rows come from ItemActionMenuBinding and are stretched to full
 * width by the view holder. Clicks go through AntiShakeClickListener to the optional callback with
 * the entry bound to that row.
 */
package com.drabelix.reader.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemActionMenuBinding
import com.drabelix.reader.ui.home.enumType.ActionMenu
import com.drabelix.reader.util.AppUtils

class ActionAdapter(
    val context: Context,
    val actionList: List<ActionMenu>,
    val actionClickCallback: ((ActionMenu) -> Unit)? = null,
) : RecyclerView.Adapter<ActionAdapter.ItemActionViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemActionViewHolder {
        // Inflated without the parent, so no parent layout params apply; the holder's init block
        // sets them instead.
        val binding = ItemActionMenuBinding.inflate(LayoutInflater.from(context))
        return ItemActionViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return actionList.size
    }

    override fun onBindViewHolder(
        holder: ItemActionViewHolder,
        position: Int
    ) {
        val item = actionList[position]
        holder.title.text = AppUtils.getString(item.titleRes)
        // A fresh listener is set on every bind so a recycled row reports the entry it now shows;
        // with a null callback a click does nothing.
        holder.itemView.setOnClickListener(
            AntiShakeClickListener {
                actionClickCallback?.invoke(item)
            }
        )
    }

    inner class ItemActionViewHolder(
        val binding: ItemActionMenuBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        val title = binding.title
        init {
            // Full width and content height, needed because the row view was inflated with no
            // parent.
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
