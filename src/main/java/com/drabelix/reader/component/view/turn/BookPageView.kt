package com.drabelix.reader.component.view.turn

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The page-turn view. The reader offers only vertical and horizontal turning, which the web view
 * does itself, so no page curl is drawn here; the view holds whether a page turn is under way,
 * which CommonWebView reads to keep the selection menu closed during a turn.
 */
class BookPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private var turning = false

        @JvmStatic
        fun isTurning(): Boolean = turning
    }
}
