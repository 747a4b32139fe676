package com.drabelix.reader.ui.core

import com.liaoinstan.springview.widget.SpringView

/**
 * Same body as FinishRefreshOnPrevChapter: ends the SpringView refresh and load.
 */
internal class FinishRefreshOnNextChapter(private val springView: SpringView) : () -> Unit {
    override fun invoke() {
        springView.onFinishFreshAndLoad()
    }
}
