/*
 * Wraps a SpringView as a no-argument callback whose invoke stops that view's refresh and
 * load-more state via onFinishFreshAndLoad.
 */
package com.drabelix.reader.ui.core

import com.liaoinstan.springview.widget.SpringView
import kotlin.jvm.internal.Lambda

internal class FinishOnlineRefreshOnPrevChapter(
    private val springView: SpringView
): Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        springView.onFinishFreshAndLoad()
    }
}
