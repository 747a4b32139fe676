/*
 * Treats two BookSource records as the same source when their bookSourceUrl values are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.crawler.data.entities.BookSource

private object PullCloudBookSourceMatcher : (BookSource, BookSource) -> Boolean {
    override fun invoke(old: BookSource, new: BookSource): Boolean {
        return old.bookSourceUrl == new.bookSourceUrl
    }
}
