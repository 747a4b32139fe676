/*
 * Shows a fixed list of book options as full-width rows, each labelled with the string from its
 * option's resId. A tap on a row sends that row's option to optionClickCallback, and does nothing
 * when no callback was given.
 */
package com.drabelix.reader.ui.menu.bookshelf.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemOptionBinding
import com.drabelix.reader.ui.menu.bookshelf.enumType.BookOption
import com.drabelix.reader.util.AppUtils

class BookOptionAdapter(
    val context: Context,
    val bookOptionList: List<BookOption>,
    val optionClickCallback: ((BookOption) -> Unit)? = null
) : RecyclerView.Adapter<BookOptionAdapter.ItemOptionViewHolder>() {

    inner class ItemOptionViewHolder(
        val binding: ItemOptionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        val title = binding.title

        init {
            // The binding is inflated without a parent, so the row's size is set here: it spans
            // the list's width and its height fits its text.
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemOptionViewHolder {
        return ItemOptionViewHolder(ItemOptionBinding.inflate(LayoutInflater.from(context)))
    }

    override fun getItemCount() = bookOptionList.size

    override fun onBindViewHolder(holder: ItemOptionViewHolder, position: Int) {
        val option = bookOptionList[position]

        holder.title.text = AppUtils.getString(option.resId)
        // The option is captured when the row is bound, so a tap reports the option shown on that
        // row; taps pass through AntiShakeClickListener before they reach the callback.
        holder.itemView.setOnClickListener(AntiShakeClickListener {
            optionClickCallback?.invoke(option)
        })
    }
}
