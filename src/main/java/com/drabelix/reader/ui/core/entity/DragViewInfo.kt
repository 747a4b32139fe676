/*
 * Pairs a dragged view with its CSS attribute and a placed flag.
 */
package com.drabelix.reader.ui.core.entity

import android.view.View
import com.drabelix.reader.ui.core.enumType.CssAttribute

data class DragViewInfo(
    val dragView: View,
    var cssAttribute: CssAttribute,
    var placed: Boolean = false
)
