package com.drabelix.reader.ui.menu.storage.online.window

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.ui.menu.storage.online.adapter.SearchTypeAdapter

/**
 * Drop-down of the online store's search types (title, author, fiction type) under its tip. A tap on an option goes to the callback
 * set with setActionOperate; touching outside closes the window.
 */
class SearchTypeWindow(activity: Activity, optionList: List<String>) : PopupWindow(activity) {
    private var actionOperate: ((String) -> Unit)? = null

    init {
        contentView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = SearchTypeAdapter(activity, optionList) { option -> actionOperate?.invoke(option) }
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
