/*
 * Holds the shared tool-panel state for a reader screen. This covers popup windows for
 * backgrounds, fonts and color picking, nullable callbacks for the host to fill in, and view
 * models scoped to the activity. showBackgroundWindow builds a new BackgroundWindow and routes its
 * events through the fragment's callbacks and ToolViewModel's color pick visibility. Font import
 * starts at getFontFile, whose picked URI flows to importFontFile and then FontViewModel.
 * colorPickExpansionView is lateinit, so it must be assigned before any background color callback
 * runs.
 */
package com.drabelix.reader.ui.core.fragment

import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.colorPick.ColorPickExpansionView
import com.drabelix.reader.component.view.turn.TurnModel
import com.drabelix.reader.component.window.ColorPickWindow
import com.drabelix.reader.db.model.Paper
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.viewModel.CrawlViewModel
import com.drabelix.reader.ui.core.viewModel.FontViewModel
import com.drabelix.reader.ui.core.viewModel.ToolViewModel
import com.drabelix.reader.ui.core.window.BackgroundWindow
import com.drabelix.reader.ui.core.window.FontWindow
import com.drabelix.reader.util.PermissionRequester

open class CoreCommonToolFragment : BaseFragment() {

    /** 背景配置弹窗 可点击选择图片 */
    var backgroundWindow: BackgroundWindow? = null

    /** 自定义颜色调色板 */
    lateinit var colorPickToolWindow: ColorPickWindow

    /** 自定义颜色调色板 */
    lateinit var colorPickExpansionView: ColorPickExpansionView

    /**
     * Each callback field is called with ?.invoke, so a callback left null is skipped without
     * error.
     */
    var paperClickCallback: ((Paper) -> Unit)? = null

    var openAlbumCallback: (() -> Unit)? = null

    var refreshBgCallback: (() -> Unit)? = null

    var editorFormatCallback: ((TextFormatTool) -> Unit)? = null

    var webViewReloadCallback: (() -> Unit)? = null

    var txtToolChangeCallback: ((ToolType) -> Unit)? = null


    var ttsStartCallback: (() -> Unit)? = null

    var ttsSelectedCallback: (() -> Unit)? = null

    var styleToolCallback: (() -> Unit)? = null

    var allowEditCallback: ((Boolean) -> Unit)? = null

    var fontSizeReloadCallback:(() -> Unit)? = null


    /**
     * Scoped to the activity, so the host activity and its other fragments share this instance and
     * its visibility state.
     */
    val toolViewModel: ToolViewModel by activityViewModels()

    val crawlViewModel: CrawlViewModel by activityViewModels()

    val fontViewModel: FontViewModel by activityViewModels()

    val permissionRequester =
        PermissionRequester(this)


    var turnModelCallback: ((TurnModel) -> Unit)? = null

    var softKeyboardDyCallback: ((Float) -> Unit)? = null

    var refreshPaddingCallback: (() -> Unit)? = null




    var fontWindow: FontWindow? = null

    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. A cancelled pick gives a null uri, which does nothing.
     */
    val getFontFile: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let { importFontFile(it) }
        }

    /** 刷新 背景颜色录 */
    fun refreshBgColor() {
        // Does nothing if no window has been shown or its binding, list or adapter is null.
        // Otherwise every built-in entry is redrawn.
        backgroundWindow?.let { backgroundWindow ->
            backgroundWindow.binding?.backgroundBuiltinList?.let {
                it.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**打开背景窗口*/
    fun showBackgroundWindow(targetView: View) {
        val ctx = requireContext()
        // Every call makes a new window and replaces backgroundWindow, so refreshBgColor reaches
        // only the latest one.
        BackgroundWindow(ctx).apply {
            // Opening the album and picking a paper both hide the color pick tool after forwarding
            // to the fragment's own callback.
            openAlbumCallback = {
                this@CoreCommonToolFragment.openAlbumCallback?.invoke()
                toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
            }
            paperClickCallback = { paper ->
                this@CoreCommonToolFragment.paperClickCallback?.invoke(paper)
                toolViewModel.switchColorPickToolVisibility(VisibleState.HIDE)
            }
            defColorChangeCallback = { color ->
                colorPickExpansionView.setColorPickViewColor(color)
            }
            // Stores the selected index and refreshes the background. It loads the colour into the
            // picker only while the picker is visible, with or without animation. For example,
            // with selected = 2, toolType.value[2] becomes both the old and the current picker
            // colour.
            colorSelectedCallback = { toolType, selected ->
                CommonHelper.setToolTypeCurrentIndex(selected, toolType)
                this@CoreCommonToolFragment.refreshBgCallback?.invoke()
                if (toolViewModel.showColorPickTool.value == VisibleState.SHOW
                    || toolViewModel.showColorPickTool.value == VisibleState.SHOW_NO_ANIMATION
                ) {
                    val datumColorSelect = toolType.value[selected]
                    colorPickExpansionView.setOldColor(datumColorSelect)
                    colorPickExpansionView.setColorPickViewColor(datumColorSelect)
                }
            }
            // Unlike colorSelectedCallback, this always loads the selected colour into the picker
            // and then shows it.
            colorChangeCallback = { toolType, selected ->
                val datumColorSelect = toolType.value[selected]
                colorPickExpansionView.setOldColor(datumColorSelect)
                colorPickExpansionView.setColorPickViewColor(datumColorSelect)
                toolViewModel.switchColorPickToolVisibility(VisibleState.SHOW)
            }
        }.also {
            backgroundWindow = it
            it.showPopupWindow(targetView)
        }
    }



    /** 导入字体文件 */
    private fun importFontFile(uri: Uri) {
        val ctx = requireContext()
        // The outcome arrives through the callback, and the toast uses ctx, which was captured
        // when the import began.
        fontViewModel.importFontFile(ctx, uri) { result ->
            when(result) {
                is OptionSuccess -> {
                    Toast.makeText(ctx, "字体导入成功", Toast.LENGTH_SHORT).show()
                    // On success the font window closes and the new font is appended. The font
                    // passed back by appendFont then becomes current. result.data is asserted
                    // non-null here.
                    fontWindow?.dismiss()
                    fontViewModel.appendFont(result.data!!) {
                        fontViewModel.changeCurrentFont(it)
                    }
                }
                is OptionError -> {
                    // Failure keeps the font window open and shows the error's message.
                    Toast.makeText(ctx, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
