/*
 * Reads the view model's current chapter at call time and sends its trimmed paragraphs and title
 * to the play fragment, if present.
 */
package com.drabelix.reader.ui.core

internal class RefreshCurrentChapterSentences(private val activity: CrawlReadActivity) : () -> Unit {
    override fun invoke() {
        activity.crawlPlayFragment?.refreshSentences(
            activity.crawlViewModel.currentChapter.crawlParagraphs.map { it.trim() },
            activity.crawlViewModel.currentChapter.title
        )
    }

}
