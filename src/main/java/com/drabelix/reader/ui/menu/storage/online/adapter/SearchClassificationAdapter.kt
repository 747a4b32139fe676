/*
 * Shows a fixed list of classification option strings, given at construction and never replaced.
 * Each row's label is the text that `StorageOnlineBookSearchRequest.getClassificationTip` returns
 * for the option. A click passes the raw option string, not the label, to `typeClickCallback`, and
 * the click is ignored when no callback was given.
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

class SearchClassificationAdapter(
    val context: Context,
    private val optionClassificationList: List<String>,
    private val typeClickCallback: ((String) -> Unit)? = null
) :
    RecyclerView.Adapter<SearchClassificationAdapter.ItemTypeViewHolder>() {

    inner class ItemTypeViewHolder(val binding: ItemSearchTypeBinding) : RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title

        init {
            // The binding is inflated without a parent, so its root has no layout params. Here
            // they are set to full width and content height.
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemTypeViewHolder {
        // Inflated with no parent, so the root's layout width and height attributes are dropped.
        // The ViewHolder's init sets them instead.
        val binding = ItemSearchTypeBinding.inflate(LayoutInflater.from(context))
        return ItemTypeViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return optionClassificationList.size
    }

    override fun onBindViewHolder(holder: ItemTypeViewHolder, position: Int) {
        val type = optionClassificationList[position]
        holder.title.text = StorageOnlineBookSearchRequest.getClassificationTip(type)

        holder.itemView.setOnClickListener(AntiShakeClickListener { _ ->
            typeClickCallback?.invoke(type)
        })
    }


}
