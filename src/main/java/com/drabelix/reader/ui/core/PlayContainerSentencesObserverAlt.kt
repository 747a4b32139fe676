/*
 * Forwards each sentence list and the current chapter title to the play fragment, if one exists.
 */
package com.drabelix.reader.ui.core

class PlayContainerSentencesObserverAlt(
    private val activity: EpubReadActivity
) : (List<String>) -> Unit {
    override fun invoke(sentences: List<String>) {
        activity.epubPlayFragment?.refreshSentences(
            sentences, activity.epubViewModel.getChapterTitle()
        )
    }
}
