package com.drabelix.reader.component.window

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import com.drabelix.reader.component.view.colorPick.ColorPickExpansionView
import razerdp.basepopup.BasePopupWindow

/**
 * Popup holding the colour picker panel, full width above its anchor (the reader's tool bar).
 */
class ColorPickWindow(context: Context, val colorPickExpansionView: ColorPickExpansionView) :
    BasePopupWindow(context) {

    init {
        setContentView(colorPickExpansionView)
        setPopupGravity(Gravity.TOP)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundColor(Color.TRANSPARENT)
    }
}
