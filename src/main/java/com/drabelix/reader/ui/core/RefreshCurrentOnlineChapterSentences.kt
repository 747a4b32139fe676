/*
 * Pushes the view model's current chapter to the play fragment, sending each paragraph trimmed as
 * a sentence along with the chapter title. Nothing happens when onlinePlayFragment is null.
 */
package com.drabelix.reader.ui.core

import kotlin.jvm.internal.Lambda

internal class RefreshCurrentOnlineChapterSentences(
    private val activity: OnlineReadActivity
): Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // The current chapter is read at invoke time, so this reflects whatever chapter is current
        // when it runs.
        val sentences = activity.onlineViewModel.currentChapter.onlineParagraphs.map { it.trim() }
        activity
            .onlinePlayFragment
            ?.refreshSentences(
                sentences,
                activity.onlineViewModel.currentChapter.title
            )
    }
}
