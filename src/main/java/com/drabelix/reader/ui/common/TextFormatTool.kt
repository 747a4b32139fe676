/*
 * Maps each editor formatting tool to its toolbar drawable, and back from a drawable resource id
 * to the tool, so a tapped icon can be resolved to its action.
 */
package com.drabelix.reader.ui.common

import com.drabelix.reader.R

enum class TextFormatTool(val res: Int) {
    UNDO(R.drawable.icon_editor_undo),
    REDO(R.drawable.icon_editor_redo),

    BOLD(R.drawable.icon_editor_bold),
    ITALIC(R.drawable.icon_editor_italic),

    LIST_ORDER(R.drawable.icon_editor_list_order),
    LIST_DISORDER(R.drawable.icon_editor_list_disorder),

    TEXT_ALIGN_LEFT(R.drawable.icon_editor_text_align_left),
    TEXT_ALIGN_CENTER(R.drawable.icon_editor_text_align_center),
    TEXT_ALIGN_RIGHT(R.drawable.icon_editor_text_align_right),

    OUT_DENT(R.drawable.icon_editor_out_dent),
    IN_DENT(R.drawable.icon_editor_in_dent),

    INSERT_IMG(R.drawable.icon_editor_add_img);

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose drawable id
         * matches; an unknown id gives null.
         */
        fun getTextFormatToolByRes(res: Int): TextFormatTool? {
            values().forEach {
                if (it.res == res) {
                    return it
                }
            }
            return null
        }
    }
}
