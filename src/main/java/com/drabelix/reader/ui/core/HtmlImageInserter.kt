/*
 * Passes an HTML image fragment to the web view's text formatting as an image insertion.
 */
package com.drabelix.reader.ui.core

import com.drabelix.reader.ui.common.TextFormatTool

class HtmlImageInserter(
    private val activity: EpubReadActivity,
    private val imgDom: String
) {
    fun insert() {
        activity.commonWebView.textFormat(TextFormatTool.INSERT_IMG, imgDom)
    }
}
