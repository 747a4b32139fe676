/*
 * Lists fonts in a RecyclerView, showing each family name in its own typeface and reporting taps
 * through fontItemClickCallback. currentFonts is the list passed in by the caller, and
 * refreshFonts overwrites it in place before rebinding every row.
 */
package com.drabelix.reader.ui.core.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemFontBinding
import com.drabelix.reader.db.model.Font

class FontAdapter(val context: Context, var currentFonts: MutableList<Font>) :
    RecyclerView.Adapter<FontAdapter.FontViewHolder>() {

    inner class FontViewHolder(val binding: ItemFontBinding) : RecyclerView.ViewHolder(binding.root) {
        val title: TextView = binding.title
    }

    var fontItemClickCallback: ((Font) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val binding = ItemFontBinding.inflate(LayoutInflater.from(context))
        return FontViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        val font = currentFonts[position]
        with(holder.title) {
            text = font.fontFamily
            typeface = font.fontTypeface
        }

        // The font is captured at bind time, so a tap reports the font the row was last bound
        // with.
        holder.itemView.setOnClickListener(AntiShakeClickListener{
            fontItemClickCallback?.invoke(font)
        })

    }

    override fun getItemCount(): Int = currentFonts.size


    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    fun getFontByPosition(position: Int): Font? = currentFonts.getOrNull(position)


    @SuppressLint("NotifyDataSetChanged")
    fun refreshFonts(fonts: MutableList<Font>) {
        // fonts must be a different list from currentFonts: clearing first would otherwise empty
        // both and leave no rows.
        currentFonts.apply {
            clear();
            addAll(fonts)
        }
        notifyDataSetChanged()
    }


}
