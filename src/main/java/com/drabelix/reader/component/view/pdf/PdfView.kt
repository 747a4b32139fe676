package com.drabelix.reader.component.view.pdf

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The PDF reader's page list: pages one under another. The reader gives it the page adapter
 * (ui.core.adapter.PdfPageAdapter) holding the pages it renders.
 */
class PdfView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
    }
}
