/*
 * Backs a RecyclerView that shows a list of sentences one per row and highlights one of them. The
 * highlighted row gets a theme colour and the larger sp_46 size; every other row gets sp_32 in
 * black or white. A row tap sets selectPosition, whose setter rebinds only the old and new rows,
 * and then fires playCallback. refreshSentences swaps in a new list through DiffUtil and resets
 * the highlight to the first row.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.databinding.ItemEpubPlayBinding
import com.drabelix.reader.util.AppUtils

class PlayAdapter(val context: Context) : RecyclerView.Adapter<PlayAdapter.EpubPlayViewHolder>() {
	var playCallback: (() -> Unit)? = null
	var selectPosition = 0
		set(value) {
			val oldValue = field
			if (oldValue != value) {
				field = value
				if (oldValue in sentences.indices) { notifyItemChanged(oldValue) }
				if (field in sentences.indices) { notifyItemChanged(field) }
			}
		}
	var sentences: List<String> = listOf()
	
	override fun getItemCount(): Int { return sentences.size }
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpubPlayViewHolder {
		val binding = ItemEpubPlayBinding.inflate(LayoutInflater.from(context))
		return EpubPlayViewHolder(binding)
	}
	
	override fun onBindViewHolder(holder: EpubPlayViewHolder, position: Int) {
		val sentence = sentences[position]
		val textView = holder.sentence
		textView.text = sentence
		
		if (selectPosition == position) {
			textView.setTextColor(AppUtils.getColor(R.color.color_theme_1_no_night))
			textView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.sp_46)
			)
		} else {
			// Any mode other than MODE_NIGHT_YES, including a follow-system value, falls through
			// to black text.
			textView.setTextColor(
				when (Preferences.localNightMode) {
					AppCompatDelegate.MODE_NIGHT_NO -> { AppUtils.getColor(R.color.black) }
					AppCompatDelegate.MODE_NIGHT_YES -> { AppUtils.getColor(R.color.white) }
					else -> { AppUtils.getColor(R.color.black) }
				}
			)
			textView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.sp_32)
			)
		}
		
		holder.itemView.setOnClickListener {
			// Reads the position at tap time rather than the bound position, since rows may have
			// moved since binding; NO_POSITION means the holder is no longer in the adapter.
			val current = holder.bindingAdapterPosition
			if (current == RecyclerView.NO_POSITION) return@setOnClickListener
			selectPosition = current
			playCallback?.invoke()
		}
	}
	
	fun refreshSentences(sentences: List<String>) {
		// Runs before the list is replaced, so its notifications use indices of the old list.
		selectPosition = 0
		val oldData = this.sentences
		DiffUtil.calculateDiff(object : DiffUtil.Callback() {
			override fun getOldListSize(): Int { return oldData.size }
			override fun getNewListSize(): Int { return sentences.size }
			// Items match only when they are the same String instance; an equal string in a new
			// instance counts as a removal plus an insertion, not a change.
			override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean { return oldData[oldItemPosition] === sentences[newItemPosition] }
			override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean { return oldData[oldItemPosition] == sentences[newItemPosition] }
		}).dispatchUpdatesTo(this)
		
		this.sentences = sentences
	}
	
	inner class EpubPlayViewHolder(val binding: ItemEpubPlayBinding) : RecyclerView.ViewHolder(binding.root) {
		val sentence: TextView = binding.sentence
		
		/**
		 * Sets the row to full width here because the binding is inflated without a parent and has
		 * no layout params of its own.
		 */
		init { itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
	}
}
