package com.drabelix.reader.ui.core

import com.liaoinstan.springview.widget.SpringView

/**
 * Same body as SmartRefreshFinish1: ends the SpringView refresh and load.
 */
internal class SmartRefreshFinish2(private val springView: SpringView) : () -> Unit {
    override fun invoke() {
        springView.onFinishFreshAndLoad()
    }
}
