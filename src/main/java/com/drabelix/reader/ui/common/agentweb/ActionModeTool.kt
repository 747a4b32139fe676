/*
 * Lists the text-selection actions offered in each web view context as localized labels, and maps
 * a chosen label back to its action.
 */
package com.drabelix.reader.ui.common.agentweb

import com.drabelix.reader.R
import com.drabelix.reader.util.AppUtils

enum class ActionModeTool(val stringId: Int) {
    COPY(R.string.copy),
    PASTE(R.string.paste),
    HIGHLIGHT_BG(R.string.add_highlight_bg),
    HIGHLIGHT_TEXT(R.string.add_highlight_text),
    UNDERLINE(R.string.add_underline),
    REMOVE_SPAN(R.string.remove_span),
    DICT(R.string.text_dict);

    companion object {

        /**
         * Labels are resolved once, when the enum class is initialized, so a later locale change
         * is not reflected in these lists.
         */
        val readerActionList: List<String> = listOf(
            COPY,
            HIGHLIGHT_BG,
            HIGHLIGHT_TEXT,
            UNDERLINE,
            REMOVE_SPAN,
            DICT,
        ).map { AppUtils.getString(it.stringId) }

        /**
         * The editor offers every action, in declaration order.
         */
        val editorActionList: List<String> = values().map { AppUtils.getString(it.stringId) }

        val articleActionList: List<String> = listOf(
            COPY,
            DICT,
        ).map { AppUtils.getString(it.stringId) }

        val storageActionList: List<String> = listOf(
            COPY,
            DICT,
        ).map { AppUtils.getString(it.stringId) }


        /**
         * Compares the label with each action's freshly resolved string, so a match needs the same
         * locale the label came from; the first match wins and no match returns null.
         */
        fun getActionModeToolByStringId(string: String): ActionModeTool? {
            values().forEach {
                if (AppUtils.getString(it.stringId) == string) {
                    return it
                }
            }
            return null
        }
    }
}
