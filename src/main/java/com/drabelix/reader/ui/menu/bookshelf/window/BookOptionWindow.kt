/*
 * Shows a book's options in a popup list that fits its content. Taps are forwarded through
 * optionClickCallback, which is read on each tap, so the callback can be set after the window is
 * built. Until it is set, taps do nothing.
 */
package com.drabelix.reader.ui.menu.bookshelf.window

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.databinding.PopupBookOptionBinding
import com.drabelix.reader.ui.menu.bookshelf.adapter.BookOptionAdapter
import com.drabelix.reader.ui.menu.bookshelf.enumType.BookOption

/**
 * The options of one book, listed under its title. A tap on an option goes to the callback set
 * with setOptionClickCallback; touching outside closes the window.
 */
class BookOptionWindow(context: Context, bookOptionList: List<BookOption>) : PopupWindow(context) {
    private val binding = PopupBookOptionBinding.inflate(LayoutInflater.from(context))
    private var optionClickCallback: ((BookOption) -> Unit)? = null

    init {
        binding.content.layoutManager = LinearLayoutManager(context)
        // The callback field is looked up when an option is tapped, not when the adapter is built.
        binding.content.adapter = BookOptionAdapter(context, bookOptionList) { option ->
            optionClickCallback?.invoke(option)
        }
        contentView = binding.root
        // Wrap-content sizing makes the window as big as the list of options.
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // A touch outside the window, or the back key, closes it.
        isOutsideTouchable = true
        // A transparent background leaves the look entirely to the inflated layout.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setOptionClickCallback(callback: (BookOption) -> Unit) {
        optionClickCallback = callback
    }
}
