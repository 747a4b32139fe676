/*
 * Builds a two-row tool bar: an upper row of tool icons and a lower, hideable row of either colour
 * swatches or format icons for one tool. initBaseToolBar fills the upper row and records its tool
 * list, which refreshCurrentToolType later uses to tint the matching icon, so both rely on the
 * same order. setToolBarLevel2Colors and setToolBarLevel2Icons rebuild the lower row from the
 * shared ToolType entry's value list and show its backing view, while hideLevel2Bar only hides it.
 * confirmColor writes a picked colour into UserUsageConfig and into the ToolType entry at its
 * currentIndex, then repaints that swatch, so it expects the lower row to have been built for the
 * same tool.
 */
package com.drabelix.reader.component.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.drabelix.base.ktx.addClickScale
import com.drabelix.base.ktx.setMargins
import com.drabelix.reader.R
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.IncludeToolBarBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.CommonHelper.dp_0
import com.drabelix.reader.ui.common.CommonHelper.dp_136
import com.drabelix.reader.ui.common.CommonHelper.dp_15
import com.drabelix.reader.ui.common.CommonHelper.dp_25
import com.drabelix.reader.ui.common.CommonHelper.dp_36
import com.drabelix.reader.ui.common.CommonHelper.dp_86
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.util.AppUtils

class ToolBarLayout : ConstraintLayout {

    /**
     * Set in the three-argument constructor, which the other two constructors reach through
     * delegation, so it is ready before any public method runs.
     */
    lateinit var binding: IncludeToolBarBinding

    /**
     * Order matches the upper-row children built by initBaseToolBar; refreshCurrentToolType maps a
     * tool to a child through its index in this list.
     */
    var toolTypeList: List<ToolType> = listOf()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Passing this with attach set to true makes the inflated layout the bar's own content, so
        // level1, level2 and level2Bg live inside this view.
        binding = IncludeToolBarBinding.inflate(LayoutInflater.from(context), this, true)
    }


    fun initBaseToolBar(
        toolTypeList: List<ToolType>,
        toolClickCallback: ((toolType: ToolType) -> Unit)? = null,
    ) {

        // Clearing first lets the bar be rebuilt with a new list without old icons piling up.
        binding.level1.removeAllViews()
        // Qualified because the parameter shadows the property of the same name.
        this@ToolBarLayout.toolTypeList = toolTypeList
        val center = Gravity.CENTER
        // One 136 by 136 icon per tool, in list order; an empty list leaves the row empty.
        toolTypeList.forEachIndexed { _, toolTypeRes ->
            val image = ImageView(AppUtils.appContext)
            image.layoutParams = LinearLayout.LayoutParams(
                dp_136,
                dp_136
            ).apply {
                gravity = center
            }
            image.apply {
                addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
                setPadding(dp_36, dp_36, dp_36, dp_36)
                setMargins(dp_15, dp_0, dp_15, dp_0)
                background = AppUtils.getDrawable(R.drawable.bg_tool_bar_level_one)
                scaleType = ImageView.ScaleType.FIT_CENTER
                isClickable = true
                setImageResource(toolTypeRes.resId)
                setOnClickListener {
                    // The callback receives the tapped tool itself; with a null callback the icon
                    // still reacts to taps but reports nothing.
                    toolClickCallback?.invoke(toolTypeRes)
                }
            }
            binding.level1.addView(image)
        }

    }


    /**
     * 切换二级操作的工具栏, 每个背景为圆形的
     */
    fun setToolBarLevel2Colors(
        toolType: ToolType,
        defColorChangeCallback: ((currentColor: Int) -> Unit)? = null,
        colorSelectedCallback: ((toolType: ToolType, position: Int) -> Unit)? = null,
    ) {
        // Old swatches are dropped so switching tools never mixes their colours.
        binding.level2.removeAllViews()
        val center = Gravity.CENTER
        // Each value entry is a colour; the one at currentIndex is drawn selected and reported
        // once through defColorChangeCallback. With three colours and currentIndex 1, only the
        // second swatch is marked and the callback gets its colour; an index outside the list
        // marks nothing and calls nothing.
        toolType.value.forEachIndexed { position, colorRes ->
            val image = ImageView(AppUtils.appContext)

            if (position == toolType.currentIndex) {
                CommonHelper.setColorViewBg(true, image, colorRes)
                defColorChangeCallback?.invoke(colorRes)
            } else {
                CommonHelper.setColorViewBg(false, image, colorRes)
            }

            image.layoutParams = LinearLayout.LayoutParams(
                dp_86,
                dp_86
            ).apply {
                gravity = center
            }
            image.apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                isClickable = true
                addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
                setMargins(dp_25, dp_0, dp_25, dp_0)
                setOnClickListener {
                    // Repaints every swatch so only the tapped one is marked, except that for
                    // BG_READER_TOOL the last child is always drawn with the add-image icon
                    // instead of a colour. The tapped position is not stored here; the caller
                    // receives it through colorSelectedCallback.
                    binding.level2.children.forEachIndexed { position2, child ->
                        if (toolType == ToolType.BG_READER_TOOL && child == binding.level2.children.last()) {
                            CommonHelper.setColorViewBg(
                                true,
                                child,
                                0,
                                AppUtils.getDrawable(R.drawable.icon_add_img)
                            )
                        } else {
                            CommonHelper.setColorViewBg(
                                position2 == position, child, toolType.value[position2]
                            )
                        }
                    }
                    colorSelectedCallback?.invoke(toolType, position)
                }

            }
            binding.level2.addView(image)
        }
        // Shows the lower row's backing view, which hideLevel2Bar hides again.
        binding.level2Bg.visibility = View.VISIBLE
    }

    fun confirmColor(
        currentToolType: ToolType?,
        currentColor: Int?,
        refreshBgCallback: (() -> Unit)? = null,
        hideColorPickCallback: (() -> Unit)? = null
    ) {
        // A null colour leaves the stored lists untouched, and a null or unlisted tool type does
        // nothing at all.
        when (currentToolType) {
            ToolType.TEXT_COLOR -> {
                // Copy the stored list, replace the slot at currentIndex, then write the whole
                // list back; a currentIndex outside the stored list makes the set throw
                // IndexOutOfBoundsException.
                val textList = UserUsageConfig.textPreferenceColors.toMutableList()
                if (currentColor != null) {
                    textList[ToolType.TEXT_COLOR.currentIndex] = currentColor

                    UserUsageConfig.textPreferenceColors = textList.toList()

                    // Read back from config so the shared enum entry holds the same list the next
                    // swatch row will be built from.
                    ToolType.TEXT_COLOR.value = UserUsageConfig.textPreferenceColors

                    // Only the edited swatch is repainted, found by child index, which assumes the
                    // lower row is currently showing this tool's colours in stored order.
                    CommonHelper.setColorViewBg(
                        true,
                        binding.level2.getChildAt(ToolType.TEXT_COLOR.currentIndex),
                        currentColor
                    )
                    // The picker is dismissed only after a colour was actually saved.
                    hideColorPickCallback?.invoke()
                }
            }

            // Same steps as TEXT_COLOR, applied to the background colour list.
            ToolType.TEXT_BG_COLOR -> {
                val bgList = UserUsageConfig.bgPreferenceColors.toMutableList()
                if (currentColor != null) {
                    bgList[ToolType.TEXT_BG_COLOR.currentIndex] = currentColor

                    UserUsageConfig.bgPreferenceColors = bgList.toList()
                    ToolType.TEXT_BG_COLOR.value = UserUsageConfig.bgPreferenceColors

                    CommonHelper.setColorViewBg(
                        true,
                        binding.level2.getChildAt(ToolType.TEXT_BG_COLOR.currentIndex),
                        currentColor
                    )

                    hideColorPickCallback?.invoke()
                }
            }

            // Same steps again, applied to the line colour list.
            ToolType.LINE_COLOR -> {
                val lineList = UserUsageConfig.linePreferenceColors.toMutableList()
                if (currentColor != null) {
                    lineList[ToolType.LINE_COLOR.currentIndex] = currentColor
                    UserUsageConfig.linePreferenceColors = lineList.toList()
                    ToolType.LINE_COLOR.value = UserUsageConfig.linePreferenceColors

                    CommonHelper.setColorViewBg(
                        true,
                        binding.level2.getChildAt(ToolType.LINE_COLOR.currentIndex),
                        currentColor
                    )

                    hideColorPickCallback?.invoke()
                }
            }

            // Unlike the other cases, no swatch is repainted here.
            ToolType.BG_READER_TOOL -> {
                val readerBgList = UserUsageConfig.readBgColors.toMutableList()
                if (currentColor != null) {
                    readerBgList[ToolType.BG_READER_TOOL.currentIndex] =
                        currentColor

                    UserUsageConfig.readBgColors = readerBgList.toList()
                    ToolType.BG_READER_TOOL.value = UserUsageConfig.readBgColors

                    hideColorPickCallback?.invoke()
                }

                // Runs even when currentColor is null, so the reader background refreshes in
                // either case.
                refreshBgCallback?.invoke()
            }

            else -> {}
        }

    }


    /**
     * 设置二级图片的工具栏, 分别加载不同的功效图片
     */
    fun setToolBarLevel2Icons(
        toolType: ToolType,
        editorFormatCallback: ((toolType: TextFormatTool) -> Unit)? = null,
    ) {
        binding.level2.removeAllViews()
        val center = Gravity.CENTER
        // Here each value entry is a drawable resource id rather than a colour; the entry at
        // currentIndex gets the selected background, the others the unselected one.
        toolType.value.forEachIndexed { position, res ->
            val image = ImageView(AppUtils.appContext)

            CommonHelper.setColorViewBg(position == toolType.currentIndex, image, 0, AppUtils.getDrawable(res))

            image.layoutParams = LinearLayout.LayoutParams(
                dp_86,
                dp_86
            ).apply {
                gravity = center
            }
            image.apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                isClickable = true
                // Tint depends on localNightMode: MODE_NIGHT_YES gives white, any other value gives black.
                setColorFilter(
                    when (Preferences.localNightMode) {
                        AppCompatDelegate.MODE_NIGHT_NO -> {
                            AppUtils.getColor(R.color.black)
                        }

                        AppCompatDelegate.MODE_NIGHT_YES -> {
                            AppUtils.getColor(R.color.white)
                        }

                        else -> {
                            AppUtils.getColor(R.color.black)
                        }
                    }
                )
                addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
                setMargins(dp_25, dp_0, dp_25, dp_0)
                setOnClickListener {
                    // Only TEXT_FORMAT icons act on tap: the resource is mapped back to a
                    // TextFormatTool and a null mapping is dropped, so other tool types yield
                    // inert icons.
                    when (toolType) {
                        ToolType.TEXT_FORMAT -> {
                            val toolTypeResult =
                                TextFormatTool.getTextFormatToolByRes(res)
                            toolTypeResult?.let {
                                editorFormatCallback?.invoke(it)
                            }
                        }

                        else -> {

                        }
                    }
                }

            }
            binding.level2.addView(image)
        }

        // Shown after all icons are added, matching setToolBarLevel2Colors.
        binding.level2Bg.visibility = View.VISIBLE
    }


    fun hideLevel2Bar() {
        // Hides the row but keeps its children; the next setToolBarLevel2 call clears them.
        binding.level2Bg.visibility = View.GONE
    }


    fun refreshCurrentToolType(toolType: ToolType) {
        // indexOf returns the first match, so with duplicate tools only the first icon is
        // selected, and a tool missing from toolTypeList gives -1 and leaves every icon
        // unselected. The casts hold while level1 contains only the ImageViews added by
        // initBaseToolBar.
        binding.level1.children.forEachIndexed { index, view ->
            if (index == toolTypeList.indexOf(toolType)) {
                (view as ImageView).setColorFilter(
                    AppUtils.getColor(R.color.color_text_selected)
                )

            } else {
                (view as ImageView).setColorFilter(
                    AppUtils.getColor(R.color.color_text_unselect)
                )
            }
        }
    }

    private fun setToolTypeCurrentIndex(index: Int, toolType: ToolType) {
        // Writes the position to UserUsageConfig, then reads it back into the shared ToolType
        // entry so both agree; tool types without a stored position are ignored.
        when (toolType) {
            ToolType.TEXT_COLOR -> {
                UserUsageConfig.textCurrentColorPosition = index
                ToolType.TEXT_COLOR.currentIndex = UserUsageConfig.textCurrentColorPosition
            }

            ToolType.TEXT_BG_COLOR -> {
                UserUsageConfig.bgCurrentColorPosition = index
                ToolType.TEXT_BG_COLOR.currentIndex = UserUsageConfig.bgCurrentColorPosition
            }

            ToolType.LINE_COLOR -> {
                UserUsageConfig.lineCurrentColorPosition = index
                ToolType.LINE_COLOR.currentIndex = UserUsageConfig.lineCurrentColorPosition
            }

            ToolType.BG_READER_TOOL -> {
                UserUsageConfig.readBgCurrentColorPosition = index
                ToolType.BG_READER_TOOL.currentIndex = UserUsageConfig.readBgCurrentColorPosition
            }

            else -> {}
        }
    }
}
