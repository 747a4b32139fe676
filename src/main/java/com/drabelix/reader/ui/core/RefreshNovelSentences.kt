/*
 * Forwards the sentences untrimmed, with the view model's novel chapter title, to the play
 * fragment if present.
 */
package com.drabelix.reader.ui.core

internal class RefreshNovelSentences(private val activity: CrawlReadActivity) : (List<String>) -> Unit {
    override fun invoke(sentences: List<String>) {
        activity.crawlPlayFragment?.refreshSentences(
            sentences,
            activity.crawlViewModel.novelChapterTitle
        )
    }
}
