/*
 * Holds one page's jsoup elements; pages are capped at 20 elements and 1500 characters.
 */
package com.drabelix.reader.ui.core.entity

import org.jsoup.select.Elements

data class EpubPage (var content : Elements){

    companion object {
        // 每页最大元素数
        const val MAX_PAGE_ELEMENT = 20
        // 每页最大字符
        const val MAX_PAGE_CONTENT = 1500
    }
}
