/*
 * Builds the slider popup in its constructor. The lazy binding is inflated on its first use in
 * init. The slider then gets its range and start value, and one listener keeps the thumb label
 * current and passes each change on to the callback set through setSeekBarChangeCallback.
 */
package com.drabelix.reader.component.window

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.drabelix.reader.databinding.IncludeReaderSeekBarBinding
import com.litao.slider.NiftySlider
import razerdp.basepopup.BasePopupWindow

/**
 * Popup with one slider from [from] to [to] starting at [currentValue], full width above its
 * anchor. The thumb shows the value with one decimal when [isFloat], else as a whole number.
 */
class SeekBarWindow(
    private val context: Context,
    val from: Float,
    val to: Float,
    val currentValue: Float,
    val isFloat: Boolean
) : BasePopupWindow(context) {

    val binding by lazy {
        IncludeReaderSeekBarBinding.inflate(LayoutInflater.from(context))
    }

    private var seekBarChangeCallback: ((NiftySlider, Float, Boolean) -> Unit)? = null

    init {
        setContentView(binding.root)
        setPopupGravity(Gravity.TOP)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundColor(Color.TRANSPARENT)
        binding.seekBar.apply {
            valueFrom = from
            valueTo = to
            value = currentValue
            thumbText = format(currentValue)
            // The listener is registered after the start value is set, so that assignment does not
            // reach it.
            setOnValueChangeListener { slider, value, fromUser ->
                thumbText = format(value)
                seekBarChangeCallback?.invoke(slider, value, fromUser)
            }
        }
    }

    /**
     * With isFloat, 2.46 shows as "2.5" in the default locale's decimal form. Otherwise toInt
     * truncates, so 2.9 shows as "2".
     */
    private fun format(value: Float): String =
        if (isFloat) String.format("%.1f", value) else value.toInt().toString()

    /**
     * Replaces any earlier callback. With null, changes are no longer passed on, but the thumb
     * text still updates.
     */
    fun setSeekBarChangeCallback(callback: ((NiftySlider, Float, Boolean) -> Unit)?) {
        seekBarChangeCallback = callback
    }
}
