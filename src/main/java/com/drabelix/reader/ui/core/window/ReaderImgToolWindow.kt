/*
 * Shows a small wrap-content popup with two image actions, and each button forwards a fixed
 * EpubImgToolType to the callback set through setToolOperate. The popup is focusable and closes on
 * outside touches. The buttons themselves do not dismiss it, so closing after an action is left to
 * the callback.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.drabelix.reader.databinding.PopupEpubImgToolBinding
import com.drabelix.reader.ui.core.enumType.EpubImgToolType

class ReaderImgToolWindow(
    val context: Context,
) : PopupWindow() {

    /**
     * Stays null until setToolOperate is called, so taps before that do nothing.
     */
    private var operate: ((type: EpubImgToolType) -> Unit)? = null

    private val binding: PopupEpubImgToolBinding by lazy {
        PopupEpubImgToolBinding.inflate(LayoutInflater.from(this.context))
    }

    init {
        this.contentView = this.binding.root
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isOutsideTouchable = true

        this.binding.imgSave.setOnClickListener {
            this.operate?.invoke(EpubImgToolType.SHARE)
        }

        this.binding.imgAsCover.setOnClickListener {
            this.operate?.invoke(EpubImgToolType.AS_COVER)
        }
    }

    /**
     * Replaces any earlier callback, and only the latest one receives taps.
     */
    fun setToolOperate(operate: (type: EpubImgToolType) -> Unit) {
        this.operate = operate
    }

}
