/*
 * Shows a popup list of actions that fits its content. A tap in the adapter is forwarded to
 * whichever callback is set at that moment. This means setActionOperate may be called after the
 * window is built, and until then taps do nothing.
 */
package com.drabelix.reader.ui.home.window

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.databinding.PopupActionMenuBinding
import com.drabelix.reader.ui.home.adapter.ActionAdapter
import com.drabelix.reader.ui.home.enumType.ActionMenu

/**
 * The "more" menu of the current tab: one row per action, the chosen one goes to the callback set
 * by setActionOperate.
 */
class ActionWindow(private val context: Context, private val actions: List<ActionMenu>) : PopupWindow(
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val binding = PopupActionMenuBinding.inflate(LayoutInflater.from(context))
    private var actionOperate: ((ActionMenu) -> Unit)? = null

    init {
        contentView = binding.root
        // Because the window is focusable and touchable outside, a touch outside it or the back
        // key closes it.
        isFocusable = true
        isOutsideTouchable = true
        binding.content.layoutManager = LinearLayoutManager(context)
        // The lambda reads actionOperate on every tap instead of capturing the callback once, so
        // later changes take effect.
        binding.content.adapter = ActionAdapter(context, actions) { actionOperate?.invoke(it) }
    }

    fun setActionOperate(operate: (ActionMenu) -> Unit) {
        actionOperate = operate
    }
}
