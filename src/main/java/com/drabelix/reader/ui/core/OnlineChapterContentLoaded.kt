/*
 * Handles the result of loading one online chapter's text. On success it stores the paragraphs in
 * the chapter and then asks the activity to lay out the content. On failure it shows the error
 * message in a long toast.
 */
package com.drabelix.reader.ui.core

import android.widget.Toast
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.ui.core.entity.OnlineChapter
import kotlin.jvm.internal.Lambda

internal class OnlineChapterContentLoaded(
    private val onlineChapter: OnlineChapter,
    private val activity: OnlineReadActivity,
    private val freshCurrentPagePosition: Boolean,
    private val isScrollUp: Boolean,
    private val onEnd: (() -> Unit)?
): Lambda<Unit>(1), Function1<RequestResult<List<String>>, Unit> {
    override fun invoke(requestResult: RequestResult<List<String>>) {
        when (requestResult) {
            is RequestSuccess -> {
                // 加载成功
                onlineChapter
                    .setParagraphs(requestResult.data ?: listOf())
                // Runs after setParagraphs so the activity works with the new paragraphs; both
                // flags are passed through unchanged.
                activity.loadNextHtml(freshCurrentPagePosition, isScrollUp)
            }
            is RequestError -> {
                // 加载失败
                Toast.makeText(
                    activity,
                    requestResult.message.toString(),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Runs after either branch, including on error, so callers get their end signal every
        // time.
        onEnd?.invoke()
    }
}
