/*
 * Sends the chapter fixed at construction to the play fragment. Each paragraph has its surrounding
 * whitespace trimmed, e.g. "  text " becomes "text", and is passed with the chapter title. The
 * whole call is skipped when no play fragment exists.
 */
package com.drabelix.reader.ui.core

import com.drabelix.reader.ui.core.entity.OnlineChapter
import kotlin.jvm.internal.Lambda

internal class RefreshOnlineChapterSentences(
    private val onlineChapter: OnlineChapter,
    private val activity: OnlineReadActivity
): Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        val sentences = onlineChapter.onlineParagraphs.map { it.trim() }
        activity
            .onlinePlayFragment
            ?.refreshSentences(
                sentences,
                onlineChapter.title
            )
    }
}
