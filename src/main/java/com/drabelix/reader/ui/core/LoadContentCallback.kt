/*
 * Handles the result of loading one chapter's text. On success it stores the paragraphs on the
 * chapter, then asks the activity to load the next content with the given position and scroll
 * flags. On error it shows the message in a long toast. The optional onEnd hook runs after either
 * branch.
 */
package com.drabelix.reader.ui.core

import android.widget.Toast
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.CrawlChapter

internal class LoadContentCallback(
    private val crawlChapter: CrawlChapter,
    private val activity: CrawlReadActivity,
    private val freshCurrentPagePosition: Boolean,
    private val isScrollUp: Boolean,
    private val onEnd: (() -> Unit)?
) : (OptionResult<List<String>?>) -> Unit {
    override fun invoke(optionResult: OptionResult<List<String>?>) {
        when (optionResult) {
            is OptionSuccess -> {
                // A null list becomes an empty one, so paragraphs is never set to null here.
                crawlChapter.paragraphs = optionResult.data ?: listOf()
                activity.loadNextHtml(
                    freshCurrentPagePosition, isScrollUp
                )
            }
            is OptionError -> {
                Toast.makeText(activity, optionResult.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        }

        onEnd?.invoke()
    }
}
