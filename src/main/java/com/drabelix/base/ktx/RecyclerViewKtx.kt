/*
 * Removes every item decoration from a RecyclerView.
 */
package com.drabelix.base.ktx

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.removeAllItemDecorations() {
    // Going from the last index down keeps pending indices valid after each removal.
    for (drawDex in (itemDecorationCount - 1) downTo 0) {
        removeItemDecorationAt(drawDex)
    }
}
