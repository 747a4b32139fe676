/*
 * Shows a popup list of tag choices that fits its content. Each tap is forwarded to the callback
 * set by setActionOperate, which is read at tap time. Until that callback is set, taps have no
 * effect.
 */
package com.drabelix.reader.ui.home.window

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.databinding.PopupBookTagBinding
import com.drabelix.reader.ui.home.adapter.BookTagAdapter

/**
 * The shelf's tag filter: "all tags" (null) first, then each tag; the chosen one goes to the
 * callback set by setActionOperate.
 */
class BookTagWindow(private val context: Context, private val tags: List<String>) : PopupWindow(
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val binding = PopupBookTagBinding.inflate(LayoutInflater.from(context))
    private var actionOperate: ((String?) -> Unit)? = null

    init {
        contentView = binding.root
        isFocusable = true
        isOutsideTouchable = true
        binding.content.layoutManager = LinearLayoutManager(context)
        // The null entry is placed before the tags; for example, tags [a, b] are listed as [null,
        // a, b], and a null passed to the callback means no tag filter.
        binding.content.adapter = BookTagAdapter(context, listOf<String?>(null) + tags) { actionOperate?.invoke(it) }
    }

    /**
     * This replaces any earlier callback; only the last one set receives taps.
     */
    fun setActionOperate(operate: (String?) -> Unit) {
        actionOperate = operate
    }
}
