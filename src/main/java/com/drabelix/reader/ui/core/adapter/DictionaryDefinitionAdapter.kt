/*
 * Lists dictionaries sorted by their sort field and keeps one of them highlighted as the current
 * choice. The choice lives in the companion object, so every adapter instance shares it and it
 * survives refreshes. Each row compares the choice's fileMD5 with its own to decide whether its
 * title is selected. Tapping a row sets the choice, and so does loading a list while nothing is
 * chosen; both report the dictionary through dictionarySelectedChanged.
 */
package com.drabelix.reader.ui.core.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drabelix.reader.databinding.ItemDictionaryDefinitionBinding
import com.drabelix.reader.db.model.Dictionary

class DictionaryDefinitionAdapter(val context: Context) :
    RecyclerView.Adapter<DictionaryDefinitionAdapter.DictionaryDefinitionViewHolder>() {

    inner class DictionaryDefinitionViewHolder(val binding: ItemDictionaryDefinitionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title
    }

    /**
     * Holds the list in sort order after refreshDictionaryList; adapter positions index into it.
     */
    private val dictionaryList: MutableList<Dictionary> = mutableListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DictionaryDefinitionAdapter.DictionaryDefinitionViewHolder {
        return DictionaryDefinitionViewHolder(
            binding = ItemDictionaryDefinitionBinding.inflate(LayoutInflater.from(context))
        )
    }

    /**
     * Invoked after the choice changes, either by a tap or by the automatic pick in
     * refreshDictionaryList.
     */
    var dictionarySelectedChanged: ((dictionary: Dictionary) -> Unit)? = null

    override fun onBindViewHolder(
        holder: DictionaryDefinitionAdapter.DictionaryDefinitionViewHolder,
        position: Int
    ) {
        val dictionary = dictionaryList[position]
        holder.title.text = dictionary.dictionaryName
        // The match is by fileMD5 rather than by the stored position, so the highlight follows the
        // dictionary to whatever row it lands in.
        holder.title.isSelected =
            dictionary.fileMD5 == currentSelectedDictionary?.second?.fileMD5

        holder.itemView.setOnClickListener {
            // This lookup runs before the choice is overwritten, since afterwards it would find
            // the new row. A result of -1, meaning the old choice is not in this list, becomes
            // null.
            val lastSelectedPosition = dictionaryList.indexOfFirst {
                it.fileMD5 == currentSelectedDictionary?.second?.fileMD5
            }.takeIf { it >= 0 }

            currentSelectedDictionary = position to dictionary

            if (lastSelectedPosition != null) {
                notifyItemChanged(lastSelectedPosition)
            }
            // Rebinding just the old and the new rows moves the highlight without redrawing the
            // whole list.
            notifyItemChanged(position)

            dictionarySelectedChanged?.invoke(dictionary)
        }


    }

    fun getDictionaryByPosition(position: Int): Dictionary? {
        // Returns null instead of throwing for an index outside the list.
        return dictionaryList.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return dictionaryList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshDictionaryList(
        dictionaries: List<Dictionary>,
    ) {
        dictionaryList.clear()
        dictionaryList.addAll(dictionaries.sortedBy { it.sort })
        // The first sorted entry is picked only when nothing is chosen yet; an existing choice is
        // kept even if the new list lacks it. An empty list leaves the choice null and fires no
        // callback.
        if (currentSelectedDictionary == null) {
            val dictionary = dictionaryList.firstOrNull()
            if (dictionary != null) {
                currentSelectedDictionary = 0 to dictionary
                dictionarySelectedChanged?.invoke(dictionary)
            }
        }
        notifyDataSetChanged()
    }

    companion object {
        // Shared by all adapter instances: (position, dictionary) of the current selection
        var currentSelectedDictionary: Pair<Int, Dictionary>? = null
    }
}
