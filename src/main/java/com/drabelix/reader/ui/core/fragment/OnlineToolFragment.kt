/*
 * Builds the bottom toolbar for online reading and keeps it in step with the shared tool view
 * model, which holds the current tool type, the current color, and whether the base bar and the
 * color picker are shown. A tap on the bar goes to the view model. The observers set up in
 * initObserve then open the font, padding or background popup, or start the TTS callback. Popups
 * are anchored to baseToolBar and write their values straight to the online record or to
 * UserUsageConfig, then fire the reload callbacks from the parent class. onViewCreated must call
 * initObserve, initBaseToolBar and initColorPickTool before any observer can reach
 * colorPickExpansionView or colorPickToolWindow.
 */
package com.drabelix.reader.ui.core.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.drabelix.reader.component.view.colorPick.ColorPickExpansionView
import com.drabelix.reader.component.window.ColorPickWindow
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.FragmentOnlineToolBinding
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.viewModel.OnlineViewModel
import com.drabelix.reader.ui.core.window.FontWindow
import com.drabelix.reader.ui.core.window.PaddingSizeWindow
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.PermissionRequesterUtils
import razerdp.basepopup.BasePopupWindow

/**
 * 在线阅读工具栏
 */
@Route(path = "/core/reader/online/tool")
class OnlineToolFragment : CoreCommonToolFragment() {

    /**
     * Assigned in onCreateView, so it must not be read before that call.
     */
    lateinit var binding: FragmentOnlineToolBinding

    private val onlineViewModel: OnlineViewModel by activityViewModels()

    /**
     * Holds the running show or hide animation of the base bar so the next visibility change can
     * cancel it first.
     */
    private var baseToolAnimator: ValueAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the fragment container attaches the returned root.
        binding = FragmentOnlineToolBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserve()
        initBaseToolBar()
        initColorPickTool()
    }

    /**
     * 监听
     */
    fun initObserve() {

        // 工具栏的选中项monitor
        toolViewModel.currentToolType.observe(viewLifecycleOwner) { tool ->
            binding.baseToolBar.refreshCurrentToolType(tool)

            // 隐藏颜色选择工具
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)

            // Every tool change first hides the color picker, so at most the popup for the new
            // tool is left open.
            when (tool) {
                ToolType.NONE -> {
                    // 隐藏二级菜单
                    binding.baseToolBar.hideLevel2Bar()
                }

                ToolType.TTS_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    ttsSelectedCallback?.invoke()
                }

                ToolType.FONT_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    // Posting defers the popup until after this observer call returns, so the
                    // level-2 bar is already hidden when the window is anchored to the toolbar.
                    binding.baseToolBar.post {
                        showFontSizeWindow()
                    }
                }

                ToolType.PADDING_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post {
                        showPaddingSizeWindow()
                    }
                }

                ToolType.BG_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post { showBackgroundWindow(binding.baseToolBar) }
                }

                else -> {

                }
            }
        }
        // 当前选中的颜色 monitor
        toolViewModel.currentColor.observe(viewLifecycleOwner) { color ->
            colorPickExpansionView.setCurrentColor(color)
        }
        // 颜色选择工具是否显示 monitor
        toolViewModel.showColorPickTool.observe(viewLifecycleOwner) { visibility ->
            when (visibility) {
                // The animated cases pass the default duration. The no-animation cases use the
                // default of 0.
                VisibleState.SHOW -> changeColorPickToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeColorPickToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeColorPickToolVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeColorPickToolVisibility(false)
                else -> {}
            }
        }
        // 基础工具栏是否显示 monitor
        toolViewModel.showBaseTool.observe(viewLifecycleOwner) { visibility ->
            when (visibility) {
                // Hiding the bar also hides the color picker, because changeBaseToolVisibility
                // does that before it animates.
                VisibleState.SHOW -> changeBaseToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeBaseToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeBaseToolVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeBaseToolVisibility(false)
                else -> {}
            }
        }

        // 字体列表
        fontViewModel.fonts.observe(viewLifecycleOwner) {
            // fontWindow is null until the font popup has been opened once. Fonts that load after
            // it opens are pushed into the window that is already showing.
            fontWindow?.refreshFont(it)
        }
    }

    /**
     * 初始化基础工具栏
     */
    private fun initBaseToolBar() {
        // The tap callback only records the tool type. The currentToolType observer does the
        // actual work.
        binding.baseToolBar.initBaseToolBar(getToolTypeList()) {
            toolViewModel.setCurrentToolType(it)
        }
    }

    /**
     * 初始化颜色选择工具
     */
    private fun initColorPickTool() {
        // The view is created once and kept, so the color it shows carries over between openings
        // of the picker popup.
        colorPickExpansionView = ColorPickExpansionView(requireContext()).apply {
            colorChangedCallback = { color ->
                toolViewModel.setCurrentColor(color)
            }
            confirmCallback = {
                confirmColor()
            }
        }
        // The dismiss listener writes HIDE back to the view model when the popup closes for any
        // reason, such as a tap outside, so the state does not stay at SHOW.
        colorPickToolWindow = ColorPickWindow(requireContext(), colorPickExpansionView).apply {
            setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
                }
            })
        }
    }


    /**
     * 确认颜色改变
     */
    private fun confirmColor() {
        // Passes the current tool type, the current color and the background refresh callback to
        // the toolbar. The closing lambda hides the picker once the toolbar has applied the color.
        binding.baseToolBar.confirmColor(
            toolViewModel.currentToolType.value,
            toolViewModel.currentColor.value,
            refreshBgCallback
        ) {
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
        }
    }

    /**
     * 设置工具栏颜色
     */
    private fun setToolBarLevel2Colors(toolType: ToolType) {
        // The default-color callback only moves the picker's color. Selection and picker
        // visibility are handled by colorSelectedCallback.
        binding.baseToolBar.setToolBarLevel2Colors(toolType, defColorChangeCallback = { color ->
            colorPickExpansionView.setColorPickViewColor(color)
        }, colorSelectedCallback = { type, position ->
            if (toolViewModel.showBaseTool.value == VisibleState.SHOW || toolViewModel.showBaseTool.value == VisibleState.SHOW_NO_ANIMATION) {
                // 是否隐藏颜色选择工具
                if (type == ToolType.BG_READER_TOOL && position == type.value.size - 1) {
                    // The last background entry never opens the picker; tapping it while the bar
                    // is visible closes the picker. For a list of 6 colors this is position 5.
                    toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
                } else if (type.currentIndex == position) {
                    // Tapping the entry that is already selected opens the picker for it, but only
                    // while the base bar is visible.
                    toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
                }
            }
            if (type.currentIndex != position) {
                // A new selection is saved first, so the background refresh reads the new index.
                setToolTypeCurrentIndex(position, type)
                if (type == ToolType.BG_READER_TOOL) {
                    refreshBgCallback?.invoke()
                }
                // When the picker is already open, it is reseeded with the newly selected color,
                // which becomes both its old and its current color.
                if (toolViewModel.showColorPickTool.value == VisibleState.SHOW || toolViewModel.showColorPickTool.value == VisibleState.SHOW_NO_ANIMATION) {
                    val color = type.value[position]
                    colorPickExpansionView.setOldColor(color)
                    colorPickExpansionView.setColorPickViewColor(color)
                }
            } else if (!(type == ToolType.BG_READER_TOOL && position == type.value.size - 1)) {
                // Re-tapping the selected entry, other than the last background entry, reseeds the
                // picker and shows it. This runs even if the base bar is hidden.
                val color = type.value[position]
                colorPickExpansionView.setOldColor(color)
                colorPickExpansionView.setColorPickViewColor(color)
                toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
            }
        })
    }

    /**
     * 设置选中项索引
     */
    private fun setToolTypeCurrentIndex(index: Int, toolType: ToolType) {
        // Writes the index to UserUsageConfig first and then reads it back into the enum, so the
        // stored and in-memory positions match. Tool types not listed here are ignored.
        when (toolType) {
            ToolType.BG_READER_TOOL -> {
                UserUsageConfig.readBgCurrentColorPosition = index
                ToolType.BG_READER_TOOL.currentIndex = UserUsageConfig.readBgCurrentColorPosition
            }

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

            else -> {}
        }
    }

    /**
     * 改变颜色选择工具的显示
     */
    private fun changeColorPickToolVisibility(isShow: Boolean, animationTime: Long = 0) {
        if (isShow) {
            colorPickToolWindow.showPopupWindow(binding.baseToolBar)
        } else {
            // The guard stops a loop. dismiss fires the dismiss listener, which posts HIDE again
            // and comes back here, where isShowing is now false.
            if (colorPickToolWindow.isShowing) {
                colorPickToolWindow.dismiss()
            }
        }
    }

    /**
     * 字体设置
     */
    private fun showFontSizeWindow() {
        // Uses a font size of 20 when there is no online record.
        val fontSize = getCurrentFontSize()
        val fonts = fontViewModel.fonts.value
        // A new window is built each time, and fontWindow is replaced so the fonts observer
        // refreshes the window that is on screen.
        fontWindow = FontWindow(
            requireContext(),
            Online.MIN_FONT_SIZE.toFloat(),
            Online.MAX_FONT_SIZE.toFloat(),
            fontSize.toFloat(),
            fonts ?: emptyList(),
            false
        ).apply {
            // Each slider step writes the size to the online record. The page is reloaded only
            // when the touch ends.
            seekBarIntChangeCallback = { slider, value, fromUser ->
                fontSizeChange(value)
            }
            seekBarOnTouchCallback = { slider, isTouching ->
                if (!isTouching) fontSizeReloadCallback?.invoke()
            }
            fontImportCallback = {
                PermissionRequesterUtils.checkStorageManagerPermission(
                    requireContext(),
                    this@OnlineToolFragment.permissionRequester,
                    parentFragmentManager
                ) {
                    // The file picker opens only after the storage permission check passes, and it
                    // is limited to the TTF MIME type.
                    getFontFile.launch(arrayOf(MimeUtils.MimeType.TTF.mime))
                }
            }
            fontItemClickCallback = { font ->
                fontViewModel.changeCurrentFont(font)
            }
            fontItemDeleteCallback = { font ->
                fontViewModel.deleteFont(font)
            }
        }
        fontWindow?.showPopupWindow(binding.baseToolBar)
        // Fonts are requested only when none are loaded. The result comes back through the fonts
        // observer and refreshWindow's refreshFont.
        if (fonts == null || fonts.isEmpty()) {
            fontViewModel.initFonts()
        }
    }

    /**
     * 页边设置窗口
     */
    private fun showPaddingSizeWindow() {
        // Paddings are stored as fractions and shown on a 0 to 100 scale. A stored 0.25 appears as
        // 25.
        val scale = 100f
        val paddings = listOf(
            UserUsageConfig.readerStartPadding * scale,
            UserUsageConfig.readerTopPadding * scale,
            UserUsageConfig.readerEndPadding * scale,
            UserUsageConfig.readerBottomPadding * scale
        )
        val paddingSizeWindow =
            PaddingSizeWindow(requireContext(), 0f, scale, paddings, false).apply {
                seekBarChangeCallback = { slider, value, fromUser, side ->
                    when (side) {
                        PaddingSizeWindow.PADDING_START -> {
                            // Dividing by the slider's upper bound turns the value back into a
                            // fraction. With an upper bound of 100, a value of 25 stores 0.25.
                            UserUsageConfig.readerStartPadding = value / slider.valueTo
                        }

                        PaddingSizeWindow.PADDING_TOP -> {
                            UserUsageConfig.readerTopPadding = value / slider.valueTo
                        }

                        PaddingSizeWindow.PADDING_END -> {
                            UserUsageConfig.readerEndPadding = value / slider.valueTo
                        }

                        PaddingSizeWindow.PADDING_BOTTOM -> {
                            UserUsageConfig.readerBottomPadding = value / slider.valueTo
                        }
                    }
                }
                // The padding preview refreshes on every touch change. The web view reloads only
                // when the finger lifts.
                seekBarOnTouchCallback = { slider, isTouching, currentIndex ->
                    refreshPaddingCallback?.invoke()
                    if (!isTouching) webViewReloadCallback?.invoke()
                }
            }
        paddingSizeWindow.showPopupWindow(binding.baseToolBar)
    }


    /**
     * 改变基础工具栏的显示
     */
    private fun changeBaseToolVisibility(isShow: Boolean, animationTime: Long = 0) {
        // The color picker is hidden before the bar slides away, so it is not left anchored to a
        // bar that is off screen.
        if (!isShow) {
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
        }
        val bar = binding.baseToolBar
        // endY is the root height, which puts the bar just below the visible area; startY is its
        // resting position. With a root of 2000 and a bar of 300, showing animates y from 2000 to
        // 1700 and hiding from 1700 to 2000.
        val endY = binding.root.height
        val startY = endY - bar.height
        // Cancelling the previous animator stops two animators from writing bar.y at the same
        // time.
        baseToolAnimator?.cancel()
        val animator = if (isShow) {
            ValueAnimator.ofFloat(endY.toFloat(), startY.toFloat())
        } else {
            ValueAnimator.ofFloat(startY.toFloat(), endY.toFloat())
        }
        // A duration of 0 jumps to the end value in one step, which serves the no-animation
        // states.
        animator.duration = animationTime
        animator.addUpdateListener { animation ->
            bar.y = animation.animatedValue as Float
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The bar is made visible at the start of a show so the slide-in can be seen. It
                // is set invisible only at the end of a hide.
                if (isShow) {
                    bar.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isShow) {
                    bar.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

        })
        baseToolAnimator = animator
        animator.start()
    }

    /**
     * The order of this list sets the order of items on the base toolbar.
     */
    private fun getToolTypeList() = listOf(
        ToolType.FONT_READER_TOOL,
        ToolType.BG_READER_TOOL,
        ToolType.TTS_READER_TOOL
    )

    private fun getCurrentFontSize(): Int {
        return onlineViewModel.online?.fontSize ?: 20
    }

    private fun fontSizeChange(fontSize: Int) {
        // Does nothing when there is no online record. The new size reaches the page only through
        // fontSizeReloadCallback.
        onlineViewModel.online?.fontSize = fontSize
    }
}
