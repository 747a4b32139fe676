/*
 * Displays one CSS attribute as a name plus a value: plain alias text, or for COLOR a rounded,
 * bordered swatch filled from the hex value. Long presses on inner children are passed on to this
 * view, and taps on the value reach cssAttrValueOnClickListener through a debounced listener.
 */
package com.drabelix.reader.component.view.css

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.drabelix.reader.R
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ViewCssAttrBinding
import com.drabelix.reader.ui.core.enumType.CssAttribute
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.ColorUtils

class CssAttrView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  lateinit var binding: ViewCssAttrBinding
  /**
   * Looked up on each tap, so it may be assigned any time after construction.
   */
  var cssAttrValueOnClickListener: (() -> Unit)? = null


  init {
    binding = ViewCssAttrBinding.inflate(LayoutInflater.from(context), this, true)
    // 为每一个子View添加长按监听
    binding.root.children.forEach { view ->
      view.setOnLongClickListener {
        // Fires this view's own long-click listener, so a drag set up by the parent starts
        // wherever the row is pressed.
        performLongClick()
        true
      }
    }
    binding.cssAttrValue.setOnClickListener(AntiShakeClickListener {
      cssAttrValueOnClickListener?.invoke()
    })
  }


  fun setAttrName(cssAttrName: String) {
    binding.cssAttrName.text = cssAttrName
  }

  fun setCssAttribute(cssAttribute: CssAttribute) {
    val cssAttributeName = cssAttribute.attributeKey.first
    // Each entry pairs a display alias with the raw CSS value, and only the entry at
    // currentAttributeIndex is shown.
    val cssAttributeAlias =
      cssAttribute.attributeValues[cssAttribute.currentAttributeIndex].first
    val cssAttributeValue =
      cssAttribute.attributeValues[cssAttribute.currentAttributeIndex].second
    binding.cssAttrName.text = cssAttributeName
    when (cssAttribute) {
      // css属性值为色值的文本单独设置样式
      CssAttribute.COLOR -> {
        // 把展示的文本设置为空
        binding.cssAttrValue.text = null
        // The value is shown by colour alone: a new drawable filled with the parsed hex colour,
        // with a dp_3 border and dp_10 corners.
        binding.cssAttrValue.background =
          GradientDrawable().apply {
            val intColor = ColorUtils.hex2Int(cssAttributeValue)
            setColor(intColor)
            // 设置边框的宽度和颜色
            val strokeWidth =
              resources.getDimension(R.dimen.dp_3).toInt()
            val strokeColor =
              AppUtils.getColor(R.color.color_pick_item_bg)
            setStroke(strokeWidth, strokeColor)
            cornerRadius = resources.getDimension(R.dimen.dp_10)
          }
      }

      else -> binding.cssAttrValue.text = cssAttributeAlias
    }
  }
}
