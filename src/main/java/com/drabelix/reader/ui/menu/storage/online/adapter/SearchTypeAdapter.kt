/*
 * Same structure as the classification list, but for search type options. Each row shows the text
 * that `StorageOnlineBookSearchRequest.getOptionTip` returns for its option, and a click passes
 * the raw option string to `typeClickCallback`. The list is fixed at construction, and clicks do
 * nothing when the callback is null.
 */
package com.drabelix.reader.ui.menu.storage.online.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemSearchTypeBinding
import com.drabelix.reader.http.request.StorageOnlineBookSearchRequest

class SearchTypeAdapter(
    val context: Context,
    private val optionTypeList: List<String>,
    private val typeClickCallback: ((String) -> Unit)? = null
) :
    RecyclerView.Adapter<SearchTypeAdapter.ItemTypeViewHolder>() {

    inner class ItemTypeViewHolder(val binding: ItemSearchTypeBinding) : RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title

        init {
            // The parent-less inflate leaves the root without layout params, so full width and
            // content height are set here.
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemTypeViewHolder {
        val binding = ItemSearchTypeBinding.inflate(LayoutInflater.from(context))
        return ItemTypeViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return optionTypeList.size
    }

    override fun onBindViewHolder(holder: ItemTypeViewHolder, position: Int) {
        val type = optionTypeList[position]
        holder.title.text = StorageOnlineBookSearchRequest.getOptionTip(type)

        // The listener captures this bind's option, so a recycled row reports the option it now
        // shows.
        holder.itemView.setOnClickListener(AntiShakeClickListener { _ ->
            typeClickCallback?.invoke(type)
        })
    }


}
