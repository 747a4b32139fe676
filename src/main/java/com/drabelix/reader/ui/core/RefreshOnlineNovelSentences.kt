/*
 * Forwards a sentence list unchanged to the play fragment, together with the view model's novel
 * chapter title. Nothing happens if onlinePlayFragment is null.
 */
package com.drabelix.reader.ui.core

import kotlin.jvm.internal.Lambda

internal class RefreshOnlineNovelSentences(
    private val activity: OnlineReadActivity
): Lambda<Unit>(1), Function1<List<String>, Unit> {
    override fun invoke(sentences: List<String>) {
        activity
            .onlinePlayFragment
            ?.refreshSentences(
                sentences,
                activity.onlineViewModel.novelChapterTitle
            )
    }
}
