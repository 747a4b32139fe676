/*
 * Holds one chapter as a template document plus a list of pages, and currentIndex marks the
 * current page. Whole-chapter and current-page documents are built by cloning the template and
 * appending page content.
 */
package com.drabelix.reader.ui.core.entity

import com.drabelix.reader.parser.html.TagName
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

data class EpubChapter(
    var spainIndex :Int,
    var currentIndex :Int = 0,
    var container: Document,
    var pageContentList: List<EpubPage>
){

    /**
     * With no pages, returns a new empty div page each time, so updateCurrentPage then changes
     * nothing lasting.
     */
    private fun getCurrentPage() = if (pageContentList.isEmpty()) {
        EpubPage(Elements(Element(TagName.DIV.tag)))
    } else {
        pageContentList[currentIndex]
    }

    /**
     * Works on a clone so the shared container stays an empty template for later builds.
     */
    fun getCurrentPageDocument() = container.clone().apply {
        body().appendChildren(getCurrentPage().content)
    }

    fun updateCurrentPage(html: String) {
        val doc = Jsoup.parse(html,"")
        // Takes the children of the element with that id if present, otherwise the whole body's
        // children.
        getCurrentPage().content = doc.getElementById("daan-novel-content")?.children() ?: doc.body().children()
    }

    fun getChapterDocument() = container.clone().apply { pageContentList.forEach { body().appendChildren(it.content) } }

    fun isFirstPageInChapter(): Boolean { return currentIndex == 0 }

    fun isLastPageInChapter(): Boolean { return currentIndex == pageContentList.lastIndex }

    fun setPosition(position: Int) {
        // Clamps to the list: with lastIndex 4, position 7 gives 4 and -2 gives 0. With an empty
        // list, lastIndex is -1, so position 0 gives -1.
        val newPosition = if (position < 0 || position > pageContentList.lastIndex) {
            if (position > pageContentList.lastIndex) pageContentList.lastIndex
            else 0
        } else {
            position
        }
        currentIndex = newPosition
    }
}
