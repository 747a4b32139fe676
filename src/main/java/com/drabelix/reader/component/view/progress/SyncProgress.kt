/*
 * A ShadowLayout that inflates an icon, a number label and a rounded progress bar into itself and
 * keeps their colors and progress in step. The binding is inflated in init, so every setter can
 * use it as soon as the view exists. onFinishInflate then rounds the bar's right corners with the
 * layout's cornerRadius and applies the three color fields once. Changing those fields later has
 * no effect unless the matching setter is called. setProgress only moves the bar forward, and
 * resetProgress is the only way back to zero.
 */
package com.drabelix.reader.component.view.progress

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.graphics.toColorInt
import com.drabelix.reader.R
import com.drabelix.reader.databinding.ViewSyncProgressBinding
import com.drabelix.reader.util.AppUtils
import com.lihang.ShadowLayout
import com.mackhartley.roundedprogressbar.CornerRadius

class SyncProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShadowLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned in init before any other member uses it, so reads in onFinishInflate and the
     * setters never find it uninitialized.
     */
    lateinit var binding: ViewSyncProgressBinding

    /**
     * These three defaults are read only in onFinishInflate. Assigning them afterwards does not
     * repaint anything.
     */
    var bgColor = "#5A90FF".toColorInt()
    var textColor = Color.WHITE
    var progressColor = AppUtils.getColor(R.color.color_theme_1)

    init {
        binding = ViewSyncProgressBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the two right corners take ShadowLayout's cornerRadius. The left edge of the bar is
        // left square.
        binding.progress.setCornerRadius(cornerRadius, CornerRadius.TOP_RIGHT)
        binding.progress.setCornerRadius(cornerRadius, CornerRadius.BOTTOM_RIGHT)
        binding.progress.setProgressDrawableColor(progressColor)
        // One background color is shared by the icon, the number and the bar's track so the three
        // read as a single strip.
        setProgressBackgroundColor(bgColor)
        setProgressTextColor(textColor)
    }

    fun setProgressBackgroundColor(color: Int) {
        binding.icon.setBackgroundColor(color)
        binding.number.setBackgroundColor(color)
        binding.progress.setBackgroundDrawableColor(color)
    }

    fun setProgressTextColor(color: Int) {
        // setColorFilter tints the icon image with the same color used for the text.
        binding.icon.setColorFilter(color)
        binding.number.setTextColor(color)
        binding.progress.setProgressTextColor(color)
    }

    fun setIcon(drawable: Drawable?) {
        binding.icon.setImageDrawable(drawable)
    }

    fun setNumber(number: Int) {
        binding.number.text = number.toString()
    }

    fun setProgress(progressPercentage: Double, shouldAnimate: Boolean = false) {
        // Forward-only: if the bar shows 40.0, a call with 30.0 or 40.0 is ignored and a call with
        // 55.0 is applied.
        if (binding.progress.getProgressPercentage() < progressPercentage) {
            binding.progress.setProgressPercentage(progressPercentage, shouldAnimate)
        }
    }

    fun resetProgress() {
        // Goes straight to the bar to bypass the forward-only check in setProgress, and never
        // animates.
        binding.progress.setProgressPercentage(0.0, false)
    }
}
