/*
 * Treats two CrawlBook records as the same entry when their bookUrl values are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.crawler.data.entities.CrawlBook

private object PullCloudBookCrawlBookMatcher : (CrawlBook, CrawlBook) -> Boolean {
    override fun invoke(old: CrawlBook, new: CrawlBook): Boolean {
        return old.bookUrl == new.bookUrl
    }
}
