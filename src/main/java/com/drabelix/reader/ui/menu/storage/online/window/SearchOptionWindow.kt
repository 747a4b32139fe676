package com.drabelix.reader.ui.menu.storage.online.window

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R

/**
 * Drop-down of the online store's options under its tip, one row per option made by the given adapter. A tap on an
 * option goes to the callback set with setActionOperate; touching outside closes the window.
 */
open class SearchOptionWindow(
    activity: Activity,
    optionList: List<String>,
    adapter: (Context, List<String>, ((String) -> Unit)?) -> RecyclerView.Adapter<*>,
) : PopupWindow(activity) {
    private var actionOperate: ((String) -> Unit)? = null

    init {
        contentView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter(activity, optionList) { option -> actionOperate?.invoke(option) }
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(activity.getColor(R.color.white)))
    }

    fun setActionOperate(callback: (String) -> Unit) {
        actionOperate = callback
    }
}
