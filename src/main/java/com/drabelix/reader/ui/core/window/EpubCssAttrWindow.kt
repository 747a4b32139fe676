/*
 * A focusable popup, dismissed by an outside touch, lists the fixed values of one CssAttribute as
 * bold tappable rows. Tapping a row stores its index in cssAttribute.currentAttributeIndex and
 * then invokes resultCallback. The caller then reads the choice from the attribute itself. When
 * the attribute allows custom values, no rows are added.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.drabelix.reader.R
import com.drabelix.reader.databinding.PopupBookOptionBinding
import com.drabelix.reader.ui.core.enumType.CssAttribute
import com.drabelix.reader.util.AppUtils

class EpubCssAttrWindow(val context: Context, val cssAttribute: CssAttribute) : PopupWindow() {
    private val binding: PopupBookOptionBinding by lazy {
        PopupBookOptionBinding.inflate(LayoutInflater.from(context))
    }

    var resultCallback: (() -> Unit)? = null

    init {
        contentView = binding.root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true

        // This empties content first, so only the generated rows sit beside it.
        binding.content.removeAllViews()
        // 生成 TextView 列表
        val dp0 = context.resources.getDimensionPixelSize(R.dimen.dp_0)
        val dp20 = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        // Rows are generated only for attributes limited to their listed values.
        if (!cssAttribute.allowCustom) {
            // index serves as both the stored selection and the insert position, so rows follow
            // attributeValues order.
            cssAttribute.attributeValues.forEachIndexed { index, attributeValue ->
                val textView = TextView(AppUtils.appContext).apply {
                    // 配置 TextView 的属性
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    // Only the pair's first element is displayed.
                    text = attributeValue.first
                    // The size is read in pixels and applied as pixels, so it is not scaled a
                    // second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_46).toFloat())
                    setTextColor(AppUtils.getColor(R.color.black_no_night))
                    setOnClickListener {
                        // The index is set before the callback runs, so the callback sees the new
                        // selection.
                        cssAttribute.currentAttributeIndex = index
                        resultCallback?.invoke()
                    }
                    setPadding(dp0, dp20, dp0, dp20)
                }
                // content is a RecyclerView with no adapter, so the options go into its vertical LinearLayout parent.
                (binding.content.parent as ViewGroup).addView(textView, index)
            }
        }
    }
}
