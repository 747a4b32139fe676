/*
 * Callback that tells the given SpringView its refresh and load have finished.
 */
package com.drabelix.reader.ui.core

import com.liaoinstan.springview.widget.SpringView

internal class FinishRefreshOnPrevChapter(private val springView: SpringView) : () -> Unit {
    override fun invoke() {
        springView.onFinishFreshAndLoad()
    }
}
