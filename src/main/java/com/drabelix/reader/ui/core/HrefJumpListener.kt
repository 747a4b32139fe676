/*
 * Handles link taps in the reading web view by resolving each link to a spine entry of the open
 * book. A link is split at "#" into a file part and an anchor. Without an anchor, the listener
 * jumps straight to the entry. With an anchor, it parses the target file with Jsoup and shows the
 * matching element's HTML in a preview popup under the tapped rectangle. Both paths end in
 * jumpToHref, which sets the spine position and loads the page.
 */
package com.drabelix.reader.ui.core

import android.view.Gravity
import android.view.ViewGroup.MarginLayoutParams
import com.drabelix.reader.ui.common.agentweb.Callback
import com.drabelix.reader.ui.core.window.PreViewWindow
import java.io.File
import org.jsoup.Jsoup

class HrefJumpListener(
    private val activity: EpubReadActivity
) : Callback.GoHrefListener {
    override fun href(href: String?, left: Int, top: Int, right: Int, bottom: Int) {
        var originHref = href ?: return
        val epub = activity.epubViewModel.epubBook ?: return
        // For "ch2.xhtml#n3" this gives ["ch2.xhtml", "n3"]; a link without "#" gives a
        // one-element list and leads to a direct jump.
        val hrefArray = originHref.split("#").toMutableList()
        if (hrefArray.isEmpty()) {
            return
        }
        // An anchor-only link such as "#n3" points into the current resource, so that resource's
        // href fills the file part. If it is unknown, or the link is "" or "#", nothing happens.
        if (hrefArray[0].isEmpty()) {
            if (hrefArray.getOrNull(1).isNullOrEmpty()) return
            hrefArray[0] = activity.epubViewModel.getCurrentResourceHref() ?: return
        }
        // The first spine entry whose href contains the file part is taken. An exact match is not
        // required.
        var matched = false
        epub.spine.spineReferences.forEachIndexed { index, spineReference ->
            if (!matched && spineReference.resource?.href?.contains(hrefArray[0]) == true) {
                matched = true
                // 2.1 有锚点的弹出预览窗口，没有的直接跳转
                if (hrefArray.size > 1) {
                    // 2.2 获取对应的dom元素
                    val path = activity.epubViewModel.getRelativePath(index) ?: return@forEachIndexed
                    val doc = Jsoup.parse(File(path), "UTF-8")
                    // Takes the last body element whose id contains the anchor text, so anchor
                    // "n3" also matches id "fn3".
                    val element = doc.body().select('[' + "id*=" + hrefArray[1] + ']').last()

                    val contentHtml = if (element != null) {
                        // An element without links is shown through its parent's HTML, or its own
                        // if it has no parent. An element with links shows its own HTML, and a
                        // missing element gives an empty preview.
                        if (element.children().select("a").isEmpty()) {
                            element.parent()?.html() ?: element.html()
                        } else {
                            element.html()
                        }
                    } else {
                        ""
                    }

                    val window = PreViewWindow(
                        activity, contentHtml
                    )
                    // Jumping from the popup uses the same index and anchor that a direct link
                    // would.
                    window.goHrefListener = { jumpToHref(index, hrefArray) }
                    // x is the link's left edge plus the web view's start margin and padding, so
                    // left 40, marginStart 16 and paddingStart 8 give 64. y is the link's bottom
                    // plus the top margin and padding.
                    window.showAtLocation(
                        activity.commonWebView,
                        Gravity.NO_GRAVITY,
                        left + (activity.commonWebView.layoutParams.let {
                            when (it) {
                                is MarginLayoutParams -> {
                                    it.marginStart
                                }

                                else -> 0
                            }
                        }) + activity.commonWebView.paddingStart,
                        bottom + (activity.commonWebView.layoutParams.let {
                            when (it) {
                                is MarginLayoutParams -> {
                                    it.topMargin
                                }

                                else -> 0
                            }
                        }) + activity.commonWebView.paddingTop
                    )
                } else {
                    jumpToHref(index, hrefArray)
                }
            }
        }
    }

    /**
     * Stores the spine index and the anchor, which is null when the link had none, then asks the
     * activity to load that page.
     */
    fun jumpToHref(index: Int, hrefList: List<String>) {
        activity.epubViewModel.setSpainPosition(index, hrefList.getOrNull(1))
        activity.loadNextHtml()
    }
}
