/*
 * Pushes a chapter's paragraphs, each trimmed, and its title to the play fragment; nothing happens
 * while that fragment is null.
 */
package com.drabelix.reader.ui.core

import com.drabelix.crawler.data.entities.CrawlChapter

internal class RefreshChapterSentences(
    private val crawlChapter: CrawlChapter,
    private val activity: CrawlReadActivity
) : () -> Unit {
    override fun invoke() {
        activity.crawlPlayFragment?.refreshSentences(
            crawlChapter.crawlParagraphs.map { it.trim() },
            crawlChapter.title
        )
    }
}
