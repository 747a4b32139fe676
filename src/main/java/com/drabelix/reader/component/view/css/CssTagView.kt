/*
 * Shows a CSS tag card with its alias as the title, one styled label per class and one CssAttrView
 * per attribute, all rebuilt on each setCssTag call. Long-pressing an attribute first hands a
 * DragViewInfo to setDragViewInfo and then starts a platform drag, so the drop target can tell
 * which attribute and view moved. Taps on the card go to rootClickListener, and selection only
 * swaps the background.
 */
package com.drabelix.reader.component.view.css

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ViewCssTagBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.entity.CssTag
import com.drabelix.reader.ui.core.entity.DragViewInfo
import com.drabelix.reader.ui.core.enumType.CssAttribute
import com.drabelix.reader.util.AppUtils

class CssTagView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  lateinit var binding: ViewCssTagBinding
  var rootClickListener: (() -> Unit)? = null
  /**
   * Invoked before each drag starts, because the drag itself carries no useful payload.
   */
  var setDragViewInfo: ((DragViewInfo) -> Unit)? = null

  init {
    binding = ViewCssTagBinding.inflate(LayoutInflater.from(context), this, true)
    // 初始化监听
    initView()
  }

  private fun initView() {
    binding.root.setOnClickListener {
      rootClickListener?.invoke()
    }
  }

  fun setCssTag(cssTag: CssTag) {
    setTitle(cssTag.tagName.alias)
    setClassList(cssTag.classList)
    setAttrList(cssTag.attributes)
  }

  fun setTitle(cssTagName: String) {
    binding.cssTagName.text = cssTagName
  }

  fun setClassList(classList: MutableSet<String>) {
    // Clearing first keeps repeated calls from stacking old labels, and an empty set leaves the
    // row empty.
    binding.cssClassName.removeAllViews()
    classList.forEach { cssClass ->
      val textViewProp = TextView(context).apply {
        this.setPadding(
          CommonHelper.dp_14, CommonHelper.dp_0, CommonHelper.dp_14,
          CommonHelper.dp_0
        )
        this.background =
          AppUtils.getDrawable(R.drawable.editor_css_tag_class_bg)
        this.text = cssClass
      }
      binding.cssClassName.addView(textViewProp)
    }
  }

  fun setAttrList(attributes: MutableSet<CssAttribute>) {
    // Cleared for the same reason; each rebuild creates new CssAttrView instances, so DragViewInfo
    // objects from earlier calls refer to views that have been removed.
    binding.cssAttrContainer.removeAllViews()
    attributes.forEach { cssAttribute ->
      val childAttr = CssAttrView(context)
      childAttr.setCssAttribute(cssAttribute)
      childAttr.setOnLongClickListener { view: View ->
        setDragViewInfo?.invoke(DragViewInfo(childAttr, cssAttribute))
        val builder = DragShadowBuilder(view)
        // The clip text is empty and the local state is null, so the dragged attribute is known
        // only through DragViewInfo.
        val clipData = ClipData.newPlainText("clipData", "")
        // startDragAndDrop exists from API 24; older devices use the deprecated startDrag with the
        // same arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          view.startDragAndDrop(clipData, builder, null, 0)
        } else {
          view.startDrag(clipData, builder, null, 0)
        }
        return@setOnLongClickListener true
      }
      binding.cssAttrContainer.addView(childAttr)
    }
  }

  fun setSelectedStatus(selected: Boolean) {
    if (selected) {
      binding.cssTagBg.background =
        AppUtils.getDrawable(R.drawable.editor_css_tag_bg_selected)
    } else {
      binding.cssTagBg.background = null
    }
  }


}
