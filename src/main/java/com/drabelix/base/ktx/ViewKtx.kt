package com.drabelix.base.ktx

import android.view.View
import android.view.ViewGroup

/** Sets the view's margins, when its layout params have margins. */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        layoutParams = it
    }
}
