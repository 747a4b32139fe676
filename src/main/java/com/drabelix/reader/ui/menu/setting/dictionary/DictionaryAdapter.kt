/*
 * Shows dictionaries as a checkbox list ordered by their sort value. Toggling a box writes the new
 * state into that Dictionary's use flag, then reports the changed object through
 * dictionaryUseChanged. refreshDictionaryList replaces the whole list and redraws every row.
 */
package com.drabelix.reader.ui.menu.setting.dictionary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.databinding.ItemDictionaryBinding
import com.drabelix.reader.db.model.Dictionary

class DictionaryAdapter(val context: Context) :
    RecyclerView.Adapter<DictionaryAdapter.DictionaryViewHolder>() {

    val dictionaryList = mutableListOf<Dictionary>()
    /**
     * Receives the Dictionary after its use flag has already been updated; when null, toggles are
     * still stored but nobody is told.
     */
    var dictionaryUseChanged: ((Dictionary) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DictionaryViewHolder {
        val binding = ItemDictionaryBinding.inflate(LayoutInflater.from(context))
        return DictionaryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DictionaryViewHolder, position: Int) {
        val dictionary = dictionaryList[position]

        holder.title.text = dictionary.dictionaryName
        // The listener is attached before isChecked is set, so a recycled holder drops the
        // listener of the row it showed before. The equality check keeps the assignment below from
        // firing a callback.
        holder.title.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != dictionary.use) {
                dictionary.use = isChecked
                dictionaryUseChanged?.invoke(dictionary)
            }
        }
        holder.title.isChecked = dictionary.use
    }

    fun getDictionaryByPosition(position: Int): Dictionary? {
        // Out-of-range positions yield null rather than an exception.
        return dictionaryList.getOrNull(position)
    }

    override fun getItemCount(): Int = dictionaryList.size

    inner class DictionaryViewHolder(val binding: ItemDictionaryBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val title: CheckBox = binding.title
    }

    fun refreshDictionaryList(dictionaries: List<Dictionary>) {
        dictionaryList.clear()
        dictionaryList.addAll(dictionaries.sortedBy { it.sort })
        notifyDataSetChanged()
    }
}
