/*
 * Reads display and window sizes through WindowManager, converts between dp and px, and classifies
 * the current window by orientation and by how much of the real screen it covers.
 * getMultiWindowRatio does the core work: it divides the app window size by the real display size.
 * The scaling factors, the size label and the is… predicates all compare that fraction against the
 * limit constants. Every method queries the display afresh, so nothing is cached or shared between
 * calls.
 */
package com.drabelix.reader.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.drabelix.reader.ReadApp

/**
 * 屏幕尺寸、dp/px 换算及分屏比例相关工具
 */
object DimensionUtil {
    private const val MODEL_XIAOMI_PAD_5 = "21051182C"
    const val FULL_SCREEN = 0.9f

    /**
     * 1/2
     */
    const val HALF_SCREEN_LIMIT = 0.5f

    /**
     * 1/3
     */
    const val ONE_THIRD_SCREEN_LIMIT = 0.4f

    /**
     * 2/3
     */
    const val TWO_THIRDS_SCREEN_LIMIT = 0.6666667f

    fun getScreenDimensions(context: Context): DisplayMetrics {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * Rounds half up by adding 0.5 before truncating, e.g. 10 dp at density 2.75 gives 27.5 + 0.5,
     * truncated to 28 px.
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Uses the system display metrics rather than any context's metrics, and returns the unrounded
     * float.
     */
    fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, Resources.getSystem().displayMetrics
        )
    }

    /**
     * px 换算成 dp（四舍五入取整）
     */
    fun px2dp(context: Context, pxValue: Float): Float {
        // Uses the same half-up rounding as dp2px, e.g. 1080 px at density 2.75 gives 392.7 + 0.5,
        // truncated to 393.
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt().toFloat()
    }

    /**
     * Resolves the dimension against ReadApp.app's resources instead of a caller-supplied context.
     */
    fun getDimensionPixelSize(dimen: Int): Int {
        return ReadApp.app.resources.getDimensionPixelSize(dimen)
    }

    /**
     * 获取屏幕物理尺寸的最小宽度(dp)
     */
    fun getSmallestScreenWidthDp(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val realDisplaySize = Point()
        windowManager.defaultDisplay.getRealSize(realDisplaySize)
        // Uses the real display size, which ignores the window size, so the result does not shrink
        // in split screen; the smaller side gives the width in either orientation.
        val value = Math.min(px2dp(context, realDisplaySize.x.toFloat()), px2dp(context, realDisplaySize.y.toFloat()))
        // px2dp already returns whole numbers, so floor only converts the value to Int.
        return Math.floor(value.toDouble()).toInt()
    }

    /**
     * 获取多窗口模式比例
     */
    fun getMultiWindowRatio(context: Context): Float {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // 获取屏幕真实大小
        val realDisplaySize = Point()
        windowManager.defaultDisplay.getRealSize(realDisplaySize)
        // Takes the smaller of the width and height fractions, e.g. a 1200x1600 window on a
        // 2400x1600 display gives min(0.5, 1.0) = 0.5.
        return Math.min(
            displayMetrics.widthPixels.toFloat() / realDisplaySize.x,
            displayMetrics.heightPixels.toFloat() / realDisplaySize.y
        )
    }

    /**
     * 获取 创建页面 view 的缩放比例
     */
    fun getMultiWindowCreateLayoutViewRatio(context: Context): Float {
        // 比例 >= 0.6 时不缩放,否则按窗口比例缩小
        if (getMultiWindowRatio(context) >= 0.6) {
            return 1f
        } else {
            // For a ratio of 0.5, 0.5 / 0.6666667 = 0.75, so the result is 0.75 + 0.25 * 0.3 =
            // 0.825; only 70% of the gap to 1 is given up, so the view shrinks less than the
            // window does.
            val ratio = getMultiWindowRatio(context) / TWO_THIRDS_SCREEN_LIMIT
            return (ratio + (1 - ratio) * 0.3).toFloat()
        }
    }

    /**
     * 获取书籍首页 view 的缩放比例
     */
    fun getMultiWindowHomeLayoutViewRation(context: Context): Float {
        // 比例 >= 0.6 时不缩放,否则按窗口比例缩小
        if (getMultiWindowRatio(context) >= 0.6) {
            return 1f
        } else {
            val ratio = getMultiWindowRatio(context) / TWO_THIRDS_SCREEN_LIMIT
            // With the same 0.5 ratio this gives 0.75 + 0.25 * 0.6 = 0.9, a milder shrink than the
            // create-page factor.
            return (ratio + (1 - ratio) * 0.6).toFloat()
        }
    }

    fun getOrientation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val realDisplaySize = Point()
        windowManager.defaultDisplay.getRealSize(realDisplaySize)
        // A square display counts as portrait.
        return if (realDisplaySize.x > realDisplaySize.y) Configuration.ORIENTATION_LANDSCAPE
        else Configuration.ORIENTATION_PORTRAIT
    }

    fun getScreenSize(context: Context): String {
        val ratio = getMultiWindowRatio(context)
        // Examples: 0.7 gives "2/3", 0.55 gives "1/2" and 0.3 gives "1/3"; a full window with
        // ratio 1.0 falls through to the empty string.
        if (ratio < 1.0f && ratio >= TWO_THIRDS_SCREEN_LIMIT) {
            return "2/3"
        } else if (ratio >= HALF_SCREEN_LIMIT && ratio < TWO_THIRDS_SCREEN_LIMIT) {
            return "1/2"
        } else if (ratio < HALF_SCREEN_LIMIT) {
            return "1/3"
        }
        return ""
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the method then returns 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    fun isXiaoMiPad5PortraitHalfScreen(context: Context): Boolean {
        // Matches only the single model held in MODEL_XIAOMI_PAD_5; every other model returns
        // false.
        if (Build.MODEL == MODEL_XIAOMI_PAD_5) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val realDisplaySize = Point()
            windowManager.defaultDisplay.getRealSize(realDisplaySize)
            if (realDisplaySize.x < realDisplaySize.y) {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Requires both the display and the window to be portrait; e.g. a real width of
                // 1600 px accepts window widths up to 800 px.
                if (displayMetrics.widthPixels < displayMetrics.heightPixels
                    && displayMetrics.widthPixels * 2 <= realDisplaySize.x
                ) {   //竖屏下窗口宽度不超过屏幕宽度一半,视为竖向分屏
                    return true
                }
            }
        }
        return false
    }

    fun isLandAndOneThirdScreen(context: Context): Boolean {
        // The limits nest, so a ratio of 0.3 also satisfies isLandAndHalfScreen and
        // isLandTwoThirdScreen; a caller that checks several of these should test the narrowest
        // first to tell them apart.
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE && (getMultiWindowRatio(context) <= ONE_THIRD_SCREEN_LIMIT)
    }

    fun isLandAndHalfScreen(context: Context): Boolean {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE && (getMultiWindowRatio(context) <= HALF_SCREEN_LIMIT)
    }

    fun isLandTwoThirdScreen(context: Context): Boolean {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE && (getMultiWindowRatio(context) <= TWO_THIRDS_SCREEN_LIMIT)
    }

    fun isLandAndFullScreen(context: Context): Boolean {
        // Landscape ratios above TWO_THIRDS_SCREEN_LIMIT and below FULL_SCREEN match none of the
        // landscape predicates.
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE && (getMultiWindowRatio(context) >= FULL_SCREEN)
    }

    fun isPortraitScreen(context: Context): Boolean {
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT
    }

    fun isPortraitAndFullScreen(context: Context): Boolean {
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT && getMultiWindowRatio(context) >= FULL_SCREEN
    }

    fun isPortraitAndOneThirdScreen(context: Context): Boolean {
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT && getMultiWindowRatio(context) <= ONE_THIRD_SCREEN_LIMIT
    }
}
