/*
 * Ignores null values and sets the book viewer's translationY once the web view height minus the
 * value falls below the negated offset. With height 800 and offset -100, any value above 700
 * triggers this.
 */
package com.drabelix.reader.ui.core

import com.drabelix.reader.databinding.ActivityEpubBinding

class TranslationYListener(
    private val activity: EpubReadActivity,
    private val translationY: Float,
    private val binding: ActivityEpubBinding
) : (Float?) -> Unit {
    override fun invoke(value: Float?) {
        value?.let {
            if (activity.commonWebView.height - it < -translationY) {
                binding.bookViewer.translationY = translationY
            }
        }
    }

}
