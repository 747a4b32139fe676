/*
 * Drives the EPUB reader's bottom tool bar and the popup windows its tools open. Once the view
 * exists, it observes the tool view model. A chosen tool type either hides the second-level bar
 * and opens a font, padding, setting or background window, or fills the second-level bar with
 * format icons or colour swatches. Colour choices go from the swatches into the colour pick popup,
 * back through toolViewModel.setCurrentColor, and are finally handed to the tool bar by
 * confirmColor. Show and hide requests arrive as VisibleState values, while font size and padding
 * are written into the epub model and UserUsageConfig.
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
import com.drabelix.reader.databinding.FragmentToolBinding
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.viewModel.EpubViewModel
import com.drabelix.reader.ui.core.window.FontWindow
import com.drabelix.reader.ui.core.window.PaddingSizeWindow
import com.drabelix.reader.ui.core.window.ReaderSettingWindow
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.PermissionRequesterUtils
import razerdp.basepopup.BasePopupWindow

/**
 * Registered with ARouter under this path so the fragment can be created through a route lookup.
 */
@Route(path = "/core/reader/epub/tool")
class EpubToolFragment : CoreCommonToolFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentToolBinding

    /**
     * Scoped to the hosting activity, so epub, showTable and allowEdit are the same instances
     * other fragments of that activity see.
     */
    private val epubViewModel: EpubViewModel by activityViewModels()

    /**
     * Keeps the running slide animation so the next show or hide can cancel it before starting its
     * own.
     */
    private var baseToolAnimator: ValueAnimator? = null

    companion object {

        // 默认动画时长
        const val DEF_SCALE_DURATION = 250L

        // 缩放的大小
        const val DEF_SCALE_SIZE = 0.5F
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        binding = FragmentToolBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers only once the view lifecycle is STARTED, which is after
        // initColorPickTool below has created colorPickExpansionView, used by the colour
        // observers.
        initObserve()
        initBaseToolBar()
        initColorPickTool()
    }

    // 状态变化监听
    fun initObserve() {
        // Every switch first updates the bar's highlight and closes the colour picker, so a picker
        // opened for the previous tool never stays up.
        toolViewModel.currentToolType.observe(viewLifecycleOwner) {
            binding.baseToolBar.refreshCurrentToolType(it)
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)

            when (it) {
                ToolType.NONE -> {
                    binding.baseToolBar.hideLevel2Bar()
                }

                ToolType.TTS_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    ttsSelectedCallback?.invoke()
                }

                ToolType.FONT_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    // post queues the window opening on the bar's message queue, so it runs after
                    // this observer call and the bar refresh have finished.
                    binding.baseToolBar.post { showFontSizeWindow() }
                }

                ToolType.SETTING -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post { showSettingWindow() }
                }

                ToolType.PADDING_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post { showPaddingSizeWindow() }
                }

                ToolType.BG_READER_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    binding.baseToolBar.post { showBackgroundWindow(binding.baseToolBar) }
                }

                ToolType.STYLE_TOOL -> {
                    binding.baseToolBar.hideLevel2Bar()
                    styleToolCallback?.invoke()
                }

                // Only TEXT_FORMAT gets an icon row; the three colour tools get swatch rows; any
                // other type does nothing here.
                ToolType.TEXT_FORMAT -> {
                    setToolBarLevel2Icons(it)
                }

                ToolType.TEXT_COLOR, ToolType.TEXT_BG_COLOR, ToolType.LINE_COLOR -> {
                    setToolBarLevel2Colors(it)
                }

                else -> {}
            }
        }

        toolViewModel.currentColor.observe(viewLifecycleOwner) {
            colorPickExpansionView.setCurrentColor(it)
        }

        // The animated states pass CommonHelper.DEF_ANIMATION_DURATION, while the NO_ANIMATION
        // states use the default of 0.
        toolViewModel.showColorPickTool.observe(viewLifecycleOwner) {
            when (it) {
                VisibleState.SHOW -> changeColorPickToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeColorPickToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeColorPickToolVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeColorPickToolVisibility(false)
                else -> {}
            }
        }

        toolViewModel.showBaseTool.observe(viewLifecycleOwner) {
            when (it) {
                // A duration of 0 makes the animator jump straight to its end value.
                VisibleState.SHOW -> changeBaseToolVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeBaseToolVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeBaseToolVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeBaseToolVisibility(false)
                else -> {}
            }
        }

        // 添加字体列表更新监听的代码
        fontViewModel.fonts.observe(viewLifecycleOwner) { newList ->
            // 只更新windows中的字体列表显示
            fontWindow?.refreshFont(newList)
        }
    }

    // 初始化工具栏
    private fun initBaseToolBar() {
        // The edit flag is reported before the new type reaches the view model, so edit mode is
        // already set when the observer above reacts.
        binding.baseToolBar.initBaseToolBar(toolTypeList) { toolType ->
            // 只有选中修改样式工具时才允许编辑
            allowEditCallback?.invoke(toolType == ToolType.TEXT_FORMAT)
            toolViewModel.setCurrentToolType(toolType)
        }
    }

    // 初始化颜色选择工具
    private fun initColorPickTool() {
        colorPickExpansionView = ColorPickExpansionView(requireContext()).apply {
            // Each picked colour goes into the view model, and the currentColor observer feeds it
            // back to the same view.
            colorChangedCallback = {
                toolViewModel.setCurrentColor(it)
            }

            confirmCallback = {
                confirmColor()
            }

        }

        colorPickToolWindow = ColorPickWindow(requireContext(), colorPickExpansionView).apply {
            // However the popup closes, the visibility state is reset to HIDE so it matches what
            // is on screen.
            setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    // 弹窗关闭时同步颜色选择工具的隐藏状态
                    toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
                }
            })
        }
    }

    // 确认修改颜色
    private fun confirmColor() {
        // The tool bar gets the current tool type and colour; the trailing lambda closes the
        // picker after the tool bar has handled them.
        binding.baseToolBar.confirmColor(
            toolViewModel.currentToolType.value,
            toolViewModel.currentColor.value,
            refreshBgCallback
        ) {
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
        }
    }

    // 设置工具栏二级工具栏图标
    private fun setToolBarLevel2Icons(toolType: ToolType) {
        binding.baseToolBar.setToolBarLevel2Icons(toolType, editorFormatCallback)
    }

    // 设置工具栏二级工具栏颜色
    private fun setToolBarLevel2Colors(toolType: ToolType) {
        // Tapping a swatch reports its tool and index. For example, with TEXT_COLOR at
        // currentIndex 2, tapping 2 loads value[2] into the picker and shows it, while tapping 3
        // stores the new index and only loads value[3] if the picker is already visible.
        binding.baseToolBar.setToolBarLevel2Colors(
            toolType,
            { color -> colorPickExpansionView.setColorPickViewColor(color) }
        ) { selectType, newIndex ->
            if (toolViewModel.showBaseTool.value == VisibleState.SHOW || toolViewModel.showBaseTool.value == VisibleState.SHOW_NO_ANIMATION) {
                // For BG_READER_TOOL the last entry of its value list is handled apart: choosing
                // it hides the picker and never opens it.
                if (selectType == ToolType.BG_READER_TOOL && newIndex == selectType.value.size - 1) {
                    toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
                } else if (selectType.currentIndex == newIndex) {
                    toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
                }
            }

            // A new index is stored first, and a background change is applied at once.
            if (selectType.currentIndex != newIndex) {
                CommonHelper.setToolTypeCurrentIndex(newIndex, selectType)
                // 点击的是背景就立即刷新
                if (selectType == ToolType.BG_READER_TOOL) {
                    refreshBgCallback?.invoke()
                }
                // 颜色选择工具是可见状态是才立即更新
                if (toolViewModel.showColorPickTool.value == VisibleState.SHOW || toolViewModel.showColorPickTool.value == VisibleState.SHOW_NO_ANIMATION) {
                    val color = selectType.value[newIndex]
                    colorPickExpansionView.setOldColor(color)
                    colorPickExpansionView.setColorPickViewColor(color)
                }
            } else if (!(selectType == ToolType.BG_READER_TOOL && newIndex == selectType.value.size - 1)) {
                val color = selectType.value[newIndex]
                colorPickExpansionView.setOldColor(color)
                colorPickExpansionView.setColorPickViewColor(color)
                toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
            }
        }
    }

    // 修改颜色选择工具的可见性
    private fun changeColorPickToolVisibility(isShow: Boolean, animationTime: Long = 0L) {
        if (isShow) {
            // 显示颜色选择工具
            if (toolViewModel.currentToolType.value == ToolType.BG_READER_TOOL) {
                // For the background tool, the picker is anchored to the background window's
                // built-in list; otherwise it is anchored to the tool bar.
                colorPickToolWindow.showPopupWindow(backgroundWindow?.binding?.backgroundBuiltinList)
            } else {
                colorPickToolWindow.showPopupWindow(binding.baseToolBar)
            }
        } else {
            // 隐藏颜色选择工具
            if (colorPickToolWindow.isShowing) {
                colorPickToolWindow.dismiss()
            }
        }
    }

    // 弹出字体大小设置窗口
    private fun showFontSizeWindow() {
        // A snapshot is taken before the window is built. If it is null or empty, initFonts runs
        // after showing, and the fonts observer then refreshes fontWindow with the loaded list.
        val initFonts = fontViewModel.fonts.value

        fontWindow = FontWindow(
            requireContext(), Epub.MIN_FONT_SIZE.toFloat(), Epub.MAX_FONT_SIZE.toFloat(),
            currentFontSize.toFloat(), initFonts ?: emptyList(), false
        ).apply {
            // Each integer step writes the size into the epub model; the reload waits until the
            // finger lifts, so the page is not rebuilt on every step.
            seekBarIntChangeCallback = { _, intValue, _ ->
                fontSizeChange(intValue)
            }

            seekBarOnTouchCallback = { slider, isInTouch ->
                if (!isInTouch) {
                    fontSizeReloadCallback?.invoke()
                }
            }

            fontImportCallback = {
                PermissionRequesterUtils.checkStorageManagerPermission(
                    requireContext(),
                    permissionRequester,
                    parentFragmentManager
                ) {
                    // Runs only after the storage permission check passes, and limits the file
                    // picker to the TTF mime type.
                    getFontFile.launch(arrayOf(MimeUtils.MimeType.TTF.mime))
                }
            }

            // 设置字体项命中事件回调
            fontItemClickCallback = { font ->
                // 更新当前应该的字体
                fontViewModel.changeCurrentFont(font)

                // 点击字体项时字体切换成功，隐藏弹窗
                this.dismiss()
            }

            // 设置字体项删除点击事件回调
            fontItemDeleteCallback = { font ->
                this@EpubToolFragment.fontViewModel.deleteFont(font)
            }
        }

        fontWindow?.showPopupWindow(binding.baseToolBar)
        if (initFonts == null || initFonts.isEmpty()) {
            fontViewModel.initFonts()
        }
    }

    // 弹出间距设置窗口
    private fun showPaddingSizeWindow() {

        // The config stores padding as fractions, and multiplying by 100 maps them onto the 0 to
        // 100 slider range; for example, 0.05 becomes 5.
        val paddingSizeList = listOf(
            UserUsageConfig.readerStartPadding * 100,
            UserUsageConfig.readerTopPadding * 100,
            UserUsageConfig.readerEndPadding * 100,
            UserUsageConfig.readerBottomPadding * 100,
        )

        PaddingSizeWindow(
            requireContext(),
            0F, 100F, paddingSizeList, false
        ).apply {
            // 类型依次为：0 左、1 上、2 右、3 下
            seekBarChangeCallback = { seekBar, progress, fromUser, type ->
                when (type) {
                    // Dividing by the slider's upper bound turns progress back into a fraction;
                    // with valueTo 100, a progress of 5 stores 0.05.
                    PaddingSizeWindow.PADDING_START -> UserUsageConfig.readerStartPadding = progress / seekBar.valueTo
                    PaddingSizeWindow.PADDING_TOP -> UserUsageConfig.readerTopPadding = progress / seekBar.valueTo
                    PaddingSizeWindow.PADDING_END -> UserUsageConfig.readerEndPadding = progress / seekBar.valueTo
                    PaddingSizeWindow.PADDING_BOTTOM -> UserUsageConfig.readerBottomPadding = progress / seekBar.valueTo
                }
            }

            // Padding is refreshed on every touch event, but the web view is reloaded only when
            // the touch ends.
            seekBarOnTouchCallback = { slider, isTouch, value ->
                // 更新间隙大小
                refreshPaddingCallback?.invoke()
                // 滚动事件结束后，重新加载网页内容
                if (!isTouch) {
                    webViewReloadCallback?.invoke()
                }
            }

            showPopupWindow(this@EpubToolFragment.binding.baseToolBar)
        }
    }

    // 弹出阅读设置窗口
    private fun showSettingWindow() {
        ReaderSettingWindow(requireContext()).apply {
            turnPageModeCallback = {
                turnModelCallback?.invoke(it)
            }

            showPopupWindow(this@EpubToolFragment.binding.baseToolBar)
        }
    }

    // 改变基础工具的可见性
    private fun changeBaseToolVisibility(isShow: Boolean, animationTime: Long = 0L) {
        // Hiding the tool bar also closes the colour picker, so the picker is never left floating
        // without its bar.
        if (!isShow) {
            toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
        }

        val toolBar = binding.baseToolBar

        // Positions are measured from the root's top. With a root height of 800 and a bar height
        // of 120, a show moves y from 800 to 680 and a hide moves it from 680 to 800.
        val height = binding.root.height.toFloat()
        val toolBarHeight = toolBar.height.toFloat()
        val values = if (isShow) floatArrayOf(height, height - toolBarHeight)
        else floatArrayOf(height - toolBarHeight, height)

        // Android's cancel also fires the old listener's onAnimationEnd, so a cancelled hide still
        // sets INVISIBLE before the new show's onAnimationStart sets VISIBLE again.
        baseToolAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(*values)
        baseToolAnimator = animator
        animator.duration = animationTime
        animator.addUpdateListener {
            toolBar.y = it.animatedValue as Float
        }

        val animatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The bar is made visible when a show starts, so the slide is seen; it is hidden
                // only after a hide ends. INVISIBLE keeps its layout space, so the height used
                // above stays measured.
                if (isShow) toolBar.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isShow) toolBar.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        }

        animator.apply {
            addListener(animatorListener)
            start()
        }
    }

    // 工具栏显示的工具类型
    private val toolTypeList: List<ToolType>
        get() = listOf(
            ToolType.TEXT_FORMAT, ToolType.TEXT_COLOR, ToolType.TEXT_BG_COLOR,
            ToolType.LINE_COLOR, ToolType.FONT_READER_TOOL, ToolType.PADDING_READER_TOOL,
            ToolType.BG_READER_TOOL, ToolType.TTS_READER_TOOL,
            ToolType.SETTING, ToolType.STYLE_TOOL,
        )

    // 当前字体大小
    private val currentFontSize: Int
        get() = epubViewModel.epub.fontSize

    // 更新最终设置的字体大小
    private fun fontSizeChange(fontSize: Int) {
        // Written into the activity-scoped epub model; currentFontSize reads it back the next time
        // the font window opens.
        epubViewModel.epub.fontSize = fontSize
    }

    /**
     * Opts this fragment into the onWindowInsetsChange callbacks below.
     */
    override fun isListenerWindowInsets() = true

    override fun onWindowInsetsChange(
        isSoftKeyboardShowing: Boolean, softKeyboardHeight: Int,
        isStatusBarShowing: Boolean,
        statusBarHeight: Int,
        isNavigationBarShowing: Boolean,
        navigationBarHeight: Int
    ) {
        // The content is lifted by the keyboard height; a keyboard of 900 pixels gives -900, and 0
        // once it closes.
        val baseToolBarTranslationY = if (isSoftKeyboardShowing) {
            -softKeyboardHeight.toFloat()
        } else {
            0F
        }

        // The shift applies only while the table is hidden and editing is allowed; otherwise the
        // translation is left as it was. update() moves the colour popup to follow its shifted
        // anchor.
        if ((epubViewModel.showTable.value == VisibleState.HIDE || epubViewModel.showTable.value == VisibleState.HIDE_NO_ANIMATION)
            && epubViewModel.allowEdit.value == true
        ) {
            softKeyboardDyCallback?.invoke(baseToolBarTranslationY)
            binding.root.translationY = baseToolBarTranslationY
            colorPickToolWindow.update()
        }
    }

    /**
     * Returns the measured height, which is 0 before the first layout pass.
     */
    fun getBaseToolbarHeight() = binding.baseToolBar.height

    fun resetToolBarTranslationY() {
        // Undoes the keyboard shift applied in onWindowInsetsChange.
        binding.root.translationY = 0F
    }
}
