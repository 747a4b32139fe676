/*
 * Supplies the reader's built-in color palettes. Each function resolves eight color resources
 * through ReadApp.app into color ints, in a fixed order. Nothing is cached, so every call reads
 * the resources again and relies on ReadApp.app already being set.
 */
package com.drabelix.reader.config

import com.drabelix.reader.R
import com.drabelix.reader.ReadApp

object UserUsageConfigHelper
{
    // Index i holds text_color_default_(i+1). A position saved against this list only stays
    // meaningful while the order of the eight entries does not change.
    fun getDefaultTextColorList(): List<Int>
    {
        return listOf(
            ReadApp.app.getColor(R.color.text_color_default_1),
            ReadApp.app.getColor(R.color.text_color_default_2),
            ReadApp.app.getColor(R.color.text_color_default_3),
            ReadApp.app.getColor(R.color.text_color_default_4),
            ReadApp.app.getColor(R.color.text_color_default_5),
            ReadApp.app.getColor(R.color.text_color_default_6),
            ReadApp.app.getColor(R.color.text_color_default_7),
            ReadApp.app.getColor(R.color.text_color_default_8),
        )
    }


    // Built the same way as the text colors: index i holds read_bg_(i+1), eight entries in total.
    fun getDefaultBgColorList(): List<Int>
    {
        return listOf(
            ReadApp.app.getColor(R.color.read_bg_1),
            ReadApp.app.getColor(R.color.read_bg_2),
            ReadApp.app.getColor(R.color.read_bg_3),
            ReadApp.app.getColor(R.color.read_bg_4),
            ReadApp.app.getColor(R.color.read_bg_5),
            ReadApp.app.getColor(R.color.read_bg_6),
            ReadApp.app.getColor(R.color.read_bg_7),
            ReadApp.app.getColor(R.color.read_bg_8),
        )
    }
}
