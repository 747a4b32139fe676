/*
 * Shows the built-in background colors stored in ToolType.BG_READER_TOOL and tracks which one is
 * selected. That object supplies the colors through value and the selection through currentIndex,
 * so the selection is kept there and not in the adapter. Binding the selected item reports its
 * color through defColorChangeCallback. A tap either selects a different color or asks to edit the
 * current one.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.databinding.ItemBackgroundBuiltinBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.enumType.ToolType

class BackgroundBuiltinAdapter(val context: Context) :
    RecyclerView.Adapter<BackgroundBuiltinAdapter.BackgroundBuiltinViewHolder>() {
    private val toolType = ToolType.BG_READER_TOOL
    var colorSelectedCallback: ((toolType: ToolType, index: Int) -> Unit)? = null
    var colorChangeCallback: ((toolType: ToolType, index: Int) -> Unit)? = null
    var defColorChangeCallback: ((color: Int) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BackgroundBuiltinViewHolder {
        val view = ItemBackgroundBuiltinBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return BackgroundBuiltinViewHolder(view)
    }

    override fun onBindViewHolder(holder: BackgroundBuiltinViewHolder, position: Int) {
        // Each entry in value must be an Int color, otherwise this cast throws.
        val selectColor = toolType.value[position] as Int
        if (position == toolType.currentIndex) {
            CommonHelper.setColorViewBg(true, holder.paperCover, selectColor)
            // Fires every time the selected item is bound, including the rebind that
            // refreshSelected triggers. Listeners therefore hear the new default right after a
            // change.
            defColorChangeCallback?.invoke(selectColor)
        } else {
            CommonHelper.setColorViewBg(false, holder.paperCover, selectColor)
        }

        // Clicking the selected color edits it, clicking another one selects it
        holder.itemView.setOnClickListener {
            if (position == toolType.currentIndex) {
                colorChangeCallback?.invoke(toolType, position)
            } else {
                refreshSelected(position)
                colorSelectedCallback?.invoke(toolType, position)
            }
        }
    }

    /**
     * Updates currentIndex before notifying, so both rebinds read the new selection. For example,
     * moving from 2 to 5 rebinds item 2 as unselected and item 5 as selected.
     */
    private fun refreshSelected(target: Int) {
        val previous = toolType.currentIndex
        toolType.currentIndex = target
        notifyItemChanged(previous)
        notifyItemChanged(target)
    }

    override fun getItemCount(): Int {
        return toolType.value.size
    }

    inner class BackgroundBuiltinViewHolder(val binding: ItemBackgroundBuiltinBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val paperCover = binding.backgroundCover
    }
}
