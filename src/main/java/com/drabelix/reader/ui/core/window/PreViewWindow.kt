/*
 * Shows a focusable popup that renders an HTML snippet as scrollable styled text. Its width comes
 * from a dimension resource and its height wraps the content. Tapping the go-to-link button closes
 * the popup and then runs goHrefListener, which callers assign after construction.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import com.drabelix.reader.R
import com.drabelix.reader.databinding.PopupPreviewBinding

class PreViewWindow(
    val context: Context,
    val contentHtml: String
) : PopupWindow() {

    /**
     * Null by default, in which case the button only dismisses the popup.
     */
    var goHrefListener: (() -> Unit)? = null

    /**
     * First touched in init, so the layout is inflated during construction with the given context.
     */
    private val binding: PopupPreviewBinding by lazy {
        PopupPreviewBinding.inflate(LayoutInflater.from(this.context))
    }

    init {
        this.width = this.context.resources.getDimensionPixelSize(R.dimen.dp_950)
        this.height = WindowManager.LayoutParams.WRAP_CONTENT
        this.contentView = this.binding.root
        this.isFocusable = true
        this.isTouchable = true
        this.initView()
    }

    private fun initView() {
        // 设置文本可以滚动
        this.binding.previewContent.movementMethod = ScrollingMovementMethod.getInstance()
        // Parsed once here, and contentHtml is a val, so the shown text never changes afterwards.
        this.binding.previewContent.text = Html.fromHtml(this.contentHtml)

        // Dismiss runs before the listener, so the popup is already closed when the callback
        // starts.
        this.binding.goHref.setOnClickListener {
            this.dismiss()
            this.goHrefListener?.invoke()
        }
    }
}
