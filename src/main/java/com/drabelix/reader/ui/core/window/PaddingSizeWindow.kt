/*
 * Shows a full-width popup pinned to the top of the window with four sliders that adjust padding
 * for the start, top, end and bottom edges. At construction each slider gets the shared range, its
 * own starting value from currentpaddings and listeners that pass events to the nullable
 * callbacks. Every callback also receives the slider's index, which matches the companion
 * constants, so one handler can tell which edge changed. Thumb labels use one decimal or a whole
 * number depending on isFloat.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import com.drabelix.reader.databinding.WindowPaddingSizeBinding
import com.litao.slider.NiftySlider
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.Direction
import razerdp.util.animation.TranslationConfig

class PaddingSizeWindow(private val context: Context, val from: Float, val to: Float, val currentpaddings: List<Float>, val isFloat: Boolean) : BasePopupWindow(context) {

    val binding by lazy {
        WindowPaddingSizeBinding.inflate(LayoutInflater.from(context))
    }

    init {
        setContentView(binding.root)
        setPopupGravity(Gravity.TOP)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundColor(Color.TRANSPARENT)
        initListener()
    }

    private fun initListener() {
        with(binding){
            // The list order fixes each slider's index: start 0, top 1, end 2, bottom 3, the same
            // values as the companion constants.
            val slidersList = listOf(paddingStartSeekBar,paddingTopSeekBar,paddingEndSeekBar,paddingBottomSeekBar)
            slidersList.forEachIndexed { index, slider ->
                val currentValue = currentpaddings[index]
                slider.apply {
                    valueFrom = from
                    valueTo = to
                    value = currentValue
                    if (isFloat){
                        thumbText = String.format("%.1f",currentValue)
                    }else{
                        thumbText = currentValue.toInt().toString()
                    }
                    // Only the float listener rewrites the label when isFloat is true, and only
                    // the int listener does when it is false, but both always forward their value
                    // with the edge index.
                    setOnValueChangeListener { changedSlider, value, fromUser ->
                        if (isFloat){
                            thumbText = String.format("%.1f",value)
                        }
                        seekBarChangeCallback?.invoke(changedSlider, value, fromUser, index)
                    }
                    // The index captured by this closure, not the slider argument, tells the
                    // caller which edge started or stopped tracking.
                    setOnSliderTouchListener(object : NiftySlider.OnSliderTouchListener {
                        override fun onStartTrackingTouch(slider: NiftySlider) {
                            seekBarOnTouchCallback?.invoke(slider, true, index)
                        }

                        override fun onStopTrackingTouch(slider: NiftySlider) {
                            seekBarOnTouchCallback?.invoke(slider, false, index)
                        }
                    })
                    setOnIntValueChangeListener { changedSlider, value, fromUser ->
                        if (!isFloat){
                            thumbText = value.toString()
                        }
                        seekBarIntChangeCallback?.invoke(changedSlider, value, fromUser, index)
                    }
                }
            }
        }
    }

    /**
     * Parameters are the slider, its value, whether the user made the change, and the edge index
     * from the companion constants.
     */
    var seekBarChangeCallback: ((NiftySlider, Float, Boolean, Int) -> Unit)? = null

    var seekBarIntChangeCallback: ((NiftySlider, Int, Boolean, Int) -> Unit)? = null

    var seekBarOnTouchCallback: ((NiftySlider, Boolean, Int) -> Unit)? = null


    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig().from(Direction.BOTTOM).to(Direction.IDLE)).toShow()
    }

    /**
     * Slides the content from its resting position out toward the bottom edge.
     */
    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig().from(Direction.IDLE).to(Direction.BOTTOM)).toShow()
    }

    override fun showPopupWindow() {
        // Reset the content offset before showing again
        getDisplayAnimateView().translationY = 0f
        super.showPopupWindow()
    }

    /**
     * Edge indexes passed as the last argument of every callback; they match the order of the
     * sliders list and of currentpaddings.
     */
    companion object{
        const val PADDING_START = 0
        const val PADDING_TOP = 1
        const val PADDING_END = 2
        const val PADDING_BOTTOM = 3
    }
}
