/*
 * Runs the bottom tool bar of the crawl reader and turns tool choices into popup windows and bar
 * animations. A click on the bar only sets the current tool type in toolViewModel. The LiveData
 * observers registered in initObserve then do the UI work: they open the font, padding or
 * background windows, call the TTS callback, show or dismiss the color-pick popup and slide the
 * bar in or out. Font size is stored on crawlViewModel.crawlBook. Padding and color positions are
 * stored in UserUsageConfig, and the chosen color index is also mirrored into the ToolType enum
 * constants.
 */
package com.drabelix.reader.ui.core.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drabelix.reader.component.view.colorPick.ColorPickExpansionView
import com.drabelix.reader.component.window.ColorPickWindow
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.FragmentOnlineToolBinding
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.window.FontWindow
import com.drabelix.reader.ui.core.window.PaddingSizeWindow
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.PermissionRequesterUtils
import razerdp.basepopup.BasePopupWindow

/**
 * ARouter registers this fragment under the path string, so callers can create it by path instead
 * of by class.
 */
@Route(path = "/core/reader/crawl/tool")
class CrawlToolFragment : CoreCommonToolFragment() {

    /**
     * Assigned in onCreateView. Any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentOnlineToolBinding

    /**
     * Holds the slide animator that is running, so a new show or hide can cancel it first and two
     * animators never write baseToolBar.y at the same time.
     */
    private var baseToolAnimator: ValueAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. The fragment manager attaches the returned root to the
        // container.
        binding = FragmentOnlineToolBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observers below are registered while the view lifecycle is not yet STARTED. LiveData
        // therefore delivers values later, after initColorPickTool has assigned
        // colorPickExpansionView and colorPickToolWindow.
        super.onViewCreated(view, savedInstanceState)
        // 初始化观察者
        initObserve()
        // 初始化工具栏
        initBaseToolBar()
        // 初始化颜色选择工具
        initColorPickTool()
    }

    /**
     * 设置变化观察
     */
    fun initObserve() {
        //    变化观察(基础工具栏)
        // 1. 监听当前工具类型变化
        toolViewModel.currentToolType.observe(viewLifecycleOwner) {
            // Runs on every set of the tool type, even when the value is the same. It highlights
            // the new tool and then closes any open color picker before handling the chosen type.
            binding.baseToolBar.refreshCurrentToolType(it)
            // 根据工具类型更新UI
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
            when (it) {
                ToolType.NONE -> {
                    binding.baseToolBar.hideLevel2Bar()
                }

                ToolType.TTS_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    // Nullable, so nothing happens for TTS if no callback has been set.
                    ttsSelectedCallback?.invoke()
                }

                ToolType.FONT_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    // Posting defers the window to a later main-thread message, after this
                    // dispatch and hideLevel2Bar have finished, so the popup anchors to the bar in
                    // its updated state.
                    binding.baseToolBar.post { showFontSizeWindow() }
                }

                ToolType.PADDING_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post { showPaddingSizeWindow() }
                }

                ToolType.BG_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post { showBackgroundWindow(binding.baseToolBar) }
                }

                else -> {}
            }
        }
        //    变化观察(颜色选择工具栏)
        // 2. 监听颜色变化
        toolViewModel.currentColor.observe(viewLifecycleOwner) {
            // Writes the view model color back into the picker. The picker's own
            // colorChangedCallback feeds the same LiveData, so a drag makes a round trip through
            // the view model.
            colorPickExpansionView.setCurrentColor(it)
        }

        // 3. 监听颜色选择工具栏显示状态
        toolViewModel.showColorPickTool.observe(viewLifecycleOwner) {
            // 根据显示状态更新UI
            when (it) {
                // The animated states pass the default duration, while the NO_ANIMATION states use
                // the default of 0.
                VisibleState.SHOW -> changeColorPickToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeColorPickToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeColorPickToolVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeColorPickToolVisibility(false)
                else -> {}
            }

        }

        // 4. 监听整体工具栏显示隐藏状态
        toolViewModel.showBaseTool.observe(viewLifecycleOwner) {
            when (it) {
                // With duration 0 (the NO_ANIMATION states), the bar jumps straight to its end
                // position, but the animation listeners still set visibility.
                VisibleState.SHOW -> changeBaseToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeBaseToolVisibility(true)
                VisibleState.HIDE -> changeBaseToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE_NO_ANIMATION -> changeBaseToolVisibility(false)

                else -> {}
            }
        }
        //    变化观察(字体变化)
        fontViewModel.fonts.observe(viewLifecycleOwner) {
            // 设置字体数据
            fontWindow?.refreshFont(it)
        }

    }

    /**
     * 初始化基础工具栏
     */
    private fun initBaseToolBar() {
        // Shows three tools. The click callback only updates the view model, so the observer above
        // handles a tool change the same way whether it came from the bar or elsewhere.
        binding.baseToolBar.initBaseToolBar(getToolTypeList()) {
            toolViewModel.setCurrentToolType(it)
        }
    }

    /**
     * 初始化颜色选择工具
     */
    private fun initColorPickTool() {
        // Created once per view. Color changes go to the view model, and the confirm button routes
        // to confirmColor.
        colorPickExpansionView = ColorPickExpansionView(requireContext()).apply {
            // 设置颜色变化回调
            colorChangedCallback = {
                // 更新当前颜色
                toolViewModel.setCurrentColor(it)
            }
            // 设置确认回调
            confirmCallback = {
                confirmColor()
            }
        }

        // 初始化颜色选择工具窗口
        colorPickToolWindow = ColorPickWindow(requireContext(), colorPickExpansionView)
        // Whatever closes the popup (outside touch, back, or dismiss()), this listener sets the
        // state to HIDE so the LiveData never stays SHOW for a closed window.
        colorPickToolWindow.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
            }
        })
    }

    /**
     * 确认颜色选择操作
     * 该方法用于处理用户确认颜色选择后的逻辑，根据当前工具类型应用选定的颜色，
     * 并在必要时刷新背景，最后隐藏颜色选择工具栏
     */
    private fun confirmColor() {
        // 委托给工具栏处理颜色确认逻辑
        binding.baseToolBar.confirmColor(
            // 获取当前工具类型
            currentToolType = toolViewModel.currentToolType.value,
            // 获取当前选择的颜色
            currentColor = toolViewModel.currentColor.value,
            // 传入刷新背景的回调
            refreshBgCallback = refreshBgCallback,
            hideColorPickCallback = {
                // 操作完毕后隐藏颜色选择工具栏
                toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
            },
        )
    }


    /**
     * 设置当前工具二级栏所有颜色文本
     * 该方法根据传入的工具类型，更新工具栏中二级栏的颜色选择监听器
     * 主要负责处理颜色变更的回调，以及根据新的颜色选择更新颜色选择器的显示状态
     */
    private fun setToolBarLevel2Colors(toolType: ToolType) {
        // 使用新的设置方法，传入工具类型和颜色变更的回调
        binding.baseToolBar.setToolBarLevel2Colors(
            toolType = toolType,
            defColorChangeCallback = { color ->
                // 当颜色变更时，更新颜色选择器的颜色
                colorPickExpansionView.setColorPickViewColor(color)
            },
            colorSelectedCallback = { tool, index ->
                if (toolViewModel.showBaseTool.value == VisibleState.SHOW
                    || toolViewModel.showBaseTool.value == VisibleState.SHOW_NO_ANIMATION
                ) {
                    if (tool == ToolType.BG_READER_TOOL && index == tool.value.size - 1) {
                        //  最后一个是自定义颜色
                        toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
                    } else {
                        //   其他选项
                        if (tool.currentIndex == index) {
                            //   显示自定义颜色选择器
                            toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
                        }
                    }
                }
                if (tool.currentIndex != index) {
                    // 如果文本选中不是当前文本，设置为当前文本并且更新颜色选择器
                    setToolTypeCurrentIndex(index, tool)
                    // 如果是背景颜色，需要刷新背景
                    if (tool == ToolType.BG_READER_TOOL) {
                        // 刷新背景
                        refreshBgCallback?.invoke()
                    }
                    //   重新更新View显示
                    if (toolViewModel.showColorPickTool.value == VisibleState.SHOW
                        || toolViewModel.showColorPickTool.value == VisibleState.SHOW_NO_ANIMATION
                    ) {
                        //  当前颜色
                        val currentColor = tool.value[index]
                        colorPickExpansionView.setOldColor(currentColor)
                        colorPickExpansionView.setColorPickViewColor(currentColor)

                    }
                } else if (!(tool == ToolType.BG_READER_TOOL && index == tool.value.size - 1)) {
                    // 如果文本选中是当前文本，则显示自定义颜色选择器
                    val currentColor = tool.value[index]
                    //  设置颜色
                    colorPickExpansionView.setOldColor(currentColor)
                    colorPickExpansionView.setColorPickViewColor(currentColor)
                    //  显示颜色选择器
                    toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
                }
            }
        )
    }


    /*
     * 设置工具类型当前索引
     * 此方法用于更新不同工具类型的当前索引值，并相应地更新用户使用配置中的当前颜色位置
     *
     * @param index 要设置的工具索引
     * @param toolType 要设置索引的工具类型
     */
    private fun setToolTypeCurrentIndex(index: Int, toolType: ToolType) {
        // Writes the index to the persisted config first and then reads it back into the enum
        // constant, so currentIndex always matches the stored value. Tool types without a color
        // list are ignored.
        when (toolType) {
            ToolType.BG_READER_TOOL -> {
                // 设置阅读器背景工具的当前索引，并更新用户使用配置中的当前背景颜色位置
                UserUsageConfig.readBgCurrentColorPosition = index
                // currentIndex lives on the enum constant, so it is shared by every user of
                // BG_READER_TOOL in the process, not just this fragment.
                ToolType.BG_READER_TOOL.currentIndex =
                    UserUsageConfig.readBgCurrentColorPosition
            }

            ToolType.TEXT_COLOR -> {
                // 设置文本颜色的当前索引，并更新用户使用配置中的当前文本颜色位置
                UserUsageConfig.textCurrentColorPosition = index
                ToolType.TEXT_COLOR.currentIndex =
                    UserUsageConfig.textCurrentColorPosition
            }

            ToolType.TEXT_BG_COLOR -> {
                // 设置文本背景颜色的当前索引，并更新用户使用配置中的当前文本背景颜色位置
                UserUsageConfig.bgCurrentColorPosition = index
                ToolType.TEXT_BG_COLOR.currentIndex =
                    UserUsageConfig.bgCurrentColorPosition
            }

            ToolType.LINE_COLOR -> {
                // 设置线条颜色的当前索引，并更新用户使用配置中的当前线条颜色位置
                UserUsageConfig.lineCurrentColorPosition = index
                ToolType.LINE_COLOR.currentIndex =
                    UserUsageConfig.lineCurrentColorPosition
            }

            else -> {}
        }

    }

    /**
     * 改变颜色选择工具条的可见性
     *
     * 根据参数决定是显示还是隐藏颜色选择工具条，可指定动画持续时间
     *
     * @param isShow 指示是否显示颜色选择工具条
     * @param animationTime 动画持续时间，默认为0毫秒
     */
    private fun changeColorPickToolVisibility(isShow: Boolean, animationTime: Long = 0L) {
        // Each SHOW state opens the popup again, anchored to the base tool bar.
        if (isShow) {
            //   显示颜色选择工具窗口
            colorPickToolWindow.showPopupWindow(binding.baseToolBar)
        } else {
            // This guard also ends the loop with the dismiss listener: dismiss sets HIDE, the
            // observer calls back here, and the popup is no longer showing, so dismiss is not
            // called again.
            if (colorPickToolWindow.isShowing) {
                colorPickToolWindow.dismiss()
            }
        }
    }

    /**
     * 显示字体大小设置窗口
     *
     * 创建并显示一个用于用户自定义字体大小和相关设置的窗口
     * 如果字体数据尚未加载，则会初始化字体数据
     */
    private fun showFontSizeWindow() {
        // The current size becomes the slider start value, and the slider is limited to 1..72.
        val fontSize = getCurrentFontSize()
        // Fonts may still be null or empty here. The window then starts with an empty list, and
        // the fonts observer fills it through refreshFont once initFonts at the end of this method
        // loads data.
        val fonts = fontViewModel.fonts.value
        // 创建字体设置窗口，并自定义样式
        fontWindow = FontWindow(
            context = requireContext(), // 窗口的上下文
            from = 1f, // 文本字体大小
            to = 72f, // 最大值
            currentValue = fontSize.toFloat(), // 字体大小
            fonts = fonts ?: emptyList(),
            isFloat = false, // 不刷新视图
        ).apply {
            // 设置字体大小改变的回调
            seekBarIntChangeCallback = { slider, value, _ ->
                // 字体大小变化
                fontSizeChange(value)
            }

            // 设置SeekBar滑动结束后的回调
            seekBarOnTouchCallback = { slider, isTouching ->
                // 判断滑动状态是否结束
                if (!isTouching) {
                    // The size is written on every slider step through fontSizeChange, but the
                    // heavier reload callback fires only when the finger lifts, once per drag.
                    fontSizeReloadCallback?.invoke()
                }
            }
            // 设置字体导入回调
            fontImportCallback = {
                // 权限检查
                PermissionRequesterUtils.checkStorageManagerPermission(
                    requireContext(),
                    permissionRequester,
                    parentFragmentManager
                ) {
                    // Runs only after the storage permission check passes. The picker is limited
                    // to the TTF MIME type, and the getFontFile launcher receives the chosen file.
                    getFontFile.launch(
                        arrayOf(MimeUtils.MimeType.TTF.mime)
                    )
                }
            }
            // 设置字体项点击回调
            fontItemClickCallback = {
                // 切换当前字体
                fontViewModel.changeCurrentFont(it)
            }
            // 设置字体删除回调
            fontItemDeleteCallback = {
                // 字体删除
                fontViewModel.deleteFont(it)
            }
        }
        // 显示字体大小设置窗口
        fontWindow?.showPopupWindow(binding.baseToolBar)
        // Tests the list read before the window was built, so loading starts only when the window
        // was opened without fonts.
        if (fonts.isNullOrEmpty()) {
            fontViewModel.initFonts()
        }
    }

    /**
     * 显示填充大小窗口
     *
     * 该函数用于展示一个用户界面，允许用户调整阅读区域的填充大小
     * 它从用户配置中读取当前的填充设置，并提供交互方式让用户进行调整
     */
    private fun showPaddingSizeWindow() {
        // 计算当前阅读区域的填充大小
        val currentPadding = 100f.let {
            // Config stores each padding as a fraction, and multiplying by 100 maps it onto the
            // 0..100 slider. For example, a stored 0.05 shows as 5.
            listOf(
                UserUsageConfig.readerStartPadding * it, // 起始边距
                UserUsageConfig.readerTopPadding * it, // 顶部边距
                UserUsageConfig.readerEndPadding * it, // 结束边距
                UserUsageConfig.readerBottomPadding * it // 底部边距
            )
        }

        // 创建窗口显示填充大小，并设置相关参数和回调
        PaddingSizeWindow(
            requireContext(), // 上下文
            0f, // 最小填充值
            100f, // 最大填充值
            currentPadding, // 当前填充值
            false, // 不刷新视图
        ).apply {
            // Each slider is identified by its option constant. Dividing by the slider's valueTo
            // turns the value back into a fraction: with valueTo 100, a value of 5 stores 0.05.
            // The config updates on every change, not only on release.
            seekBarChangeCallback = { slider, value, fromUser, option ->
                when (option) {
                    PaddingSizeWindow.PADDING_START -> {
                        // 起始边距变化时更新配置
                        UserUsageConfig.readerStartPadding = value / slider.valueTo
                    }

                    PaddingSizeWindow.PADDING_TOP -> {
                        // 顶部边距变化时更新配置
                        UserUsageConfig.readerTopPadding = value / slider.valueTo
                    }

                    PaddingSizeWindow.PADDING_END -> {
                        // 结束边距变化时更新配置
                        UserUsageConfig.readerEndPadding = value / slider.valueTo
                    }

                    PaddingSizeWindow.PADDING_BOTTOM -> {
                        // 底部边距变化时更新配置
                        UserUsageConfig.readerBottomPadding = value / slider.valueTo
                    }
                }
            }
            // Padding is refreshed on both touch start and touch end. The WebView reload happens
            // only on release, so a drag triggers one reload.
            seekBarOnTouchCallback = { slider, isTouching, option ->
                // 刷新填充区域
                refreshPaddingCallback?.invoke()
                // WebView重新加载
                if (!isTouching) {
                    webViewReloadCallback?.invoke()
                }
            }
        }.showPopupWindow(binding.baseToolBar)
    }

    /**
     * 改变基础工具条的可见性
     *
     * 根据传入的参数，显示或隐藏基础工具条，并通过动画改变其位置
     *
     * @param isShow 指示工具条是否应该显示
     * @param animationTime 动画持续时间，默认为0毫秒
     */
    private fun changeBaseToolVisibility(isShow: Boolean, animationTime: Long = 0L) {
        // Hiding the base bar also hides the color picker, so the popup never stays anchored to a
        // bar that is sliding away.
        if (!isShow) {
            // 当工具条需要隐藏时，也隐藏颜色选择工具
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
        }
        // Positions are taken from the current layout. For example, with root height 2000 and bar
        // height 150, show animates y from 2000 to 1850 and hide from 1850 to 2000. Before layout
        // both heights are 0, so the bar does not move.
        val baseToolBar = binding.baseToolBar
        // 动画位置是根据根视图和基础工具条的高度来决定的
        // 显示时，从根视图底部移动到根视图高度减去基础工具条高度处
        // 隐藏时，方向相反
        val recyclerViewPositions = floatArrayOf(
            binding.root.height.toFloat(),
            binding.root.height.toFloat() - baseToolBar.height
        )

        // 隐藏时反转动画方向
        recyclerViewPositions.let {
            if (!isShow) {
                // Reverses the array in place, so hide runs from the visible position down to the
                // bottom edge.
                it.reverse()
            }
        }

        // 创建并配置动画
        baseToolAnimator?.cancel()
        // The previous animator was cancelled just above. On Android, cancel also triggers its
        // onAnimationEnd, so an interrupted hide briefly sets INVISIBLE before this animator's
        // start sets VISIBLE again.
        ValueAnimator.ofFloat(*recyclerViewPositions).apply {
            baseToolAnimator = this
            // A 0 duration still goes through start and end callbacks, so visibility is updated
            // even without animation.
            duration = animationTime
            // 监听动画更新，并设置工具条的Y轴位置
            addUpdateListener {
                baseToolBar.y = it.animatedValue as Float
            }
            // 监听动画状态，根据动画是否开始或结束来改变工具条的可见性
            addListener(object : Animator.AnimatorListener {
                // The bar becomes visible only when a show starts, so the slide in can be seen.
                override fun onAnimationStart(animation: Animator) {
                    if (isShow) {
                        baseToolBar.visibility = View.VISIBLE
                    }
                }

                // The bar becomes INVISIBLE only after a hide ends, so the slide out stays
                // visible. INVISIBLE keeps the bar's layout space and height for the next show.
                override fun onAnimationEnd(animation: Animator) {
                    if (!isShow) {
                        baseToolBar.visibility = View.INVISIBLE
                    }

                }

                override fun onAnimationCancel(animation: Animator) {
                    // 没有需要处理的逻辑
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // 没有需要处理的逻辑
                }
            })
            // 启动动画
        }.start()
    }


    /**
     * 获取工具类型列表
     *
     * @return List<ToolType> 包含不同工具类型的列表，用于阅读器工具选择
     */
    private fun getToolTypeList(): List<ToolType> {
        // The bar lists these three tools in this order. PADDING_READER_TOOL is not among them.
        return listOf(
            ToolType.FONT_READER_TOOL,
            ToolType.BG_READER_TOOL,
            ToolType.TTS_READER_TOOL,
        )
    }

    /**
     * 获取当前字体大小
     *
     * 此函数从爬虫书籍配置中读取字体大小设置并返回
     *
     * @return Int 当前字体大小
     */
    private fun getCurrentFontSize(): Int {
        // The font size is read from the crawl book held by crawlViewModel, not from
        // UserUsageConfig.
        return crawlViewModel.crawlBook.fontSize
    }

    /**
     * 字体大小改变回调
     *
     * 此函数在字体大小被调整时被调用，用于更新爬虫书籍中的字体大小
     *
     * @param value 新的字体大小值
     */
    private fun fontSizeChange(value: Int) {
        // Called on every slider step with the integer value from the window's int callback.
        crawlViewModel.crawlBook.fontSize = value
    }

}
