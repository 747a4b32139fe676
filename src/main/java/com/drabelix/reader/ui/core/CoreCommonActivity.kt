/*
 * Base activity for reader screens that shares two view models, records reading time, and offers
 * window and background helpers. The time between onResume and onPause is stored as a Statistic
 * row on the IO dispatcher, and mainViewModel uploads statistics afterwards. hideStatusBar sets up
 * an immersive full-screen window, and initInk draws the whole window in grayscale when ink mode
 * is on. setPaperAsBackground copies a downloaded paper image into the book background file and
 * then calls initBookViewerBg, which does nothing here.
 */
package com.drabelix.reader.ui.core

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Paper
import com.drabelix.reader.db.model.Statistic
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.enumType.BG_READER_TOOL_CUSTOM_BG_INDEX
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.viewModel.PlayViewModel
import com.drabelix.reader.ui.home.viewModel.MainViewModel

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CoreCommonActivity : BaseActivity() {

    val playViewModel: PlayViewModel by viewModels()

    val mainViewModel: MainViewModel by viewModels()



    /**
     * -1 means no session is open. It is reset after recording, so a second onPause without an
     * onResume records nothing.
     */
    private var startTime = -1L

    companion object{
        const val expandClass = "answer-expand"
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        val stopTime = System.currentTimeMillis()
        // A session is recorded only when it has started and the stop time is later. For example,
        // 1000 to 61000 stores one minute, while a clock that moved backwards stores nothing.
        if (startTime >= 1 && startTime < stopTime) {
            val daily = Statistic(
                null, startTime, stopTime
            )
            startTime = -1L
            // The view model is taken on the main thread: its first creation must not race the
            // activity's view-model store from the IO thread.
            val mainViewModel = mainViewModel
            // The upload starts only after insertStatistic has returned on the same coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                BookDatabase.database.statisticDao().also {
                    it.insertStatistic(daily)
                }
                mainViewModel.uploadStatistics()
            }
        }
    }


    fun hideStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Display cutout modes exist only from API 28, so letting content reach into the
        // short-edge cutout is limited to those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = params
        }
        window.decorView.run {
            systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 隐藏导航栏，但还是可以呼出
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 导航栏、状态栏同时隐藏
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 避免顶部布局被遮挡
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }


    /**
     * 黑白墨水屏配置
     */
    fun initInk() {
        if (UserUsageConfig.ink) {
            val paint = Paint()
            val cm = ColorMatrix()
            // Saturation 0 removes all colour. Applying the paint to a hardware layer on the decor
            // view filters everything the window draws.
            cm.setSaturation(0f)  //饱和度
            paint.colorFilter = ColorMatrixColorFilter(
                cm
            )
            window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        } else {
            val paint = Paint()
            // LAYER_TYPE_NONE removes the layer and with it the grayscale filter.
            window.decorView.setLayerType(View.LAYER_TYPE_NONE, paint)
        }
    }

    fun setPaperAsBackground(paper: Paper) {
        // The part after the last separator of the download URL is taken as the file name. For
        // example, ".../papers/p1.jpg" gives "p1.jpg", which is then looked for in backgroundDir.
        val splitByte = paper.downloadUrl.substringAfterLast(File.separator)

        val papersSource =
            File(FileConfig.backgroundDir, splitByte)
        val originBg =
            File(FileConfig.epubDir, "background")

        // overwrite is true, so any earlier background file is replaced. copyTo throws if the
        // source file does not exist.
        papersSource.copyTo(originBg, true)
        // Marks the custom-background entry as the selected background tool before the view is
        // refreshed.
        CommonHelper.setToolTypeCurrentIndex(BG_READER_TOOL_CUSTOM_BG_INDEX, ToolType.BG_READER_TOOL)

        initBookViewerBg()
    }

    /**
     * Subclasses override this to redraw the viewer background. The optional uri lets callers pass
     * an image directly.
     */
    open fun initBookViewerBg(uri: Uri? = null) {


    }
}
