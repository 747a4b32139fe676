/*
 * Base class for the app's activities. At creation it applies the stored night-mode preference,
 * and on every start it shows the status bar with the light-status-bar appearance. It also offers
 * helpers that color the status bar and read how far the visible window area starts from the top.
 */
package com.drabelix.reader.component.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.drabelix.reader.config.Preferences

open class BaseActivity : AppCompatActivity() {
    protected val defaultTag: String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the stored night mode to this activity alone, on each creation.
        delegate.localNightMode = Preferences.localNightMode
    }

    override fun onStart() {
        super.onStart()
        if (updateDarkThemeInStatusBar()) {
            configStatusBar(window.decorView, true)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returns true and is not open, so onStart calls configStatusBar with true for every subclass.
     */
    protected fun updateDarkThemeInStatusBar(): Boolean {
        return true
    }

    fun initStatusBar(colorId: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The status bar color only takes effect when the window is not translucent and draws
        // system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(colorId)
    }

    fun configStatusBar(view: View?, dark: Boolean) {
        // The view must not be null; a null view makes the !! throw.
        val insetsController = ViewCompat.getWindowInsetsController(view!!)
        if (insetsController != null) {
            insetsController.show(WindowInsetsCompat.Type.statusBars())
            insetsController.isAppearanceLightStatusBars = dark
        }
    }

    fun getVisibleStatusBarHeight(): Float {
        val rect = Rect()
        // 获取窗口可见显示区域
        window.getDecorView().getWindowVisibleDisplayFrame(rect)
        return rect.top.toFloat()
    }
}
