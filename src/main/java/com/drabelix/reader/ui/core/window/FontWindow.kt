/*
 * Shows a full-width popup pinned to the top of the window that holds a value slider, a
 * swipe-to-delete list of fonts and an import button. Construction inflates the layout, configures
 * the popup and wires every widget; user actions are then forwarded to the nullable callback
 * properties, which the caller assigns after construction. The slider's thumb label is formatted
 * as a one-decimal float or as a whole number depending on isFloat. The font list can be replaced
 * later through refreshFont, and each show resets the content view's vertical offset before the
 * slide-in animation runs.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.R
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.WindowFontBinding
import com.drabelix.reader.db.model.Font
import com.drabelix.reader.ui.core.adapter.FontAdapter
import com.drabelix.reader.util.AppUtils
import com.litao.slider.NiftySlider
import com.yanzhenjie.recyclerview.SwipeMenuItem
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.Direction
import razerdp.util.animation.TranslationConfig

/**
 * from and to bound the slider, currentValue is its starting position, and isFloat picks both the
 * thumb label format and which change listener rewrites that label.
 */
class FontWindow(private val context: Context, val from: Float, val to: Float, val currentValue: Float, val fonts: List<Font>,val isFloat: Boolean) :
    BasePopupWindow(context) {
    private var fontAdapter: FontAdapter? = null


    /**
     * Inflated on first access, which is the setContentView call in init, so the binding exists
     * before initListener runs.
     */
    val binding by lazy {
        WindowFontBinding.inflate(LayoutInflater.from(context))
    }

    init {
        setContentView(binding.root)
        setPopupGravity(Gravity.TOP)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundColor(Color.TRANSPARENT)
        initListener()
    }

    /**
     * Called once from init, so every listener is attached before the popup can be shown.
     */
    private fun initListener() {
        with(binding){
            seekBar.apply {
                valueFrom = from
                valueTo = to
                value = currentValue
                // For example 1.5 is shown as "1.5" when isFloat is true, and 18.0 is shown as
                // "18" when it is false.
                if (isFloat){
                    thumbText = String.format("%.1f",currentValue)
                }else{
                    thumbText = currentValue.toInt().toString()
                }
                // Both change listeners forward their value on every change, but only the one
                // matching isFloat rewrites the thumb text, so the label keeps a single format.
                setOnValueChangeListener { slider, value, fromUser ->
                    if (isFloat){
                        thumbText = String.format("%.1f",value)
                    }
                    seekBarChangeCallback?.invoke(slider, value, fromUser)
                }
                setOnSliderTouchListener(object : NiftySlider.OnSliderTouchListener {
                    override fun onStartTrackingTouch(slider: NiftySlider) {
                        seekBarOnTouchCallback?.invoke(slider, true)
                    }

                    override fun onStopTrackingTouch(slider: NiftySlider) {
                        seekBarOnTouchCallback?.invoke(slider, false)
                    }
                })
                setOnIntValueChangeListener { slider, value, fromUser ->
                    if (!isFloat){
                        thumbText = value.toString()
                    }
                    seekBarIntChangeCallback?.invoke(slider, value, fromUser)
                }
            }
            // The adapter gets its own mutable copy of the list, so later changes to the caller's
            // list do not reach it; clicks on a row are passed on to this window's
            // fontItemClickCallback.
            if (fontAdapter == null) fontAdapter = FontAdapter(context, fonts.toMutableList()).apply {
                fontItemClickCallback = {
                    this@FontWindow.fontItemClickCallback?.invoke(it)
                }
            }
            with(fontList){
                setSwipeMenuCreator { _, rightMenu, _ ->
                    val deleteItem =
                        SwipeMenuItem(this.context)
                            .setBackgroundColor(Color.RED)
                            .setText("  删除  ")
                            .setTextSize(resources.getDimensionPixelSize(R.dimen.sp_15))
                            .setTextColor(AppUtils.getColor(R.color.white_no_night))
                            .setHeight(-1)
                    // Resources.getFont exists only from API 26, so older devices keep the default
                    // typeface for the delete label.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)deleteItem.setTextTypeface(resources.getFont(R.font.chill_kai_big5))
                    rightMenu.addMenuItem(deleteItem)
                }
                setOnItemMenuClickListener { menuBridge, position ->
                    menuBridge.closeMenu()
                    val direction = menuBridge.getPosition()
                    // The creator above adds exactly one item to the right menu, so position 0 is
                    // the delete action; any other position is ignored.
                    if (direction == 0){
                        fontAdapter?.getFontByPosition(position)?.let { font -> fontItemDeleteCallback?.invoke(font) }
                    }
                }
                layoutManager = LinearLayoutManager(this.context)
                adapter = fontAdapter
            }
            fontImport.setOnClickListener(AntiShakeClickListener{
                fontImportCallback?.invoke()
            })
        }
    }

    /**
     * Replaces the adapter's contents with a fresh mutable copy; nothing happens if the adapter
     * has not been created.
     */
    fun refreshFont(fonts: List<Font>){
        fontAdapter?.refreshFonts(fonts.toMutableList())
    }

    /**
     * These properties are read only when an event fires, so assigning them any time after
     * construction takes effect for the next event, and a null callback silently drops it.
     */
    var seekBarChangeCallback: ((NiftySlider, Float, Boolean) -> Unit)? = null

    var seekBarIntChangeCallback: ((NiftySlider, Int, Boolean) -> Unit)? = null

    var seekBarOnTouchCallback: ((NiftySlider, Boolean) -> Unit)? = null

    var fontItemClickCallback: ((Font) -> Unit)? = null

    var fontItemDeleteCallback: ((Font) -> Unit)? = null

    var fontImportCallback: (() -> Unit)? = null


    /**
     * Slides the content in from the bottom edge to its resting position.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig().from(Direction.BOTTOM).to(Direction.IDLE)).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig().from(Direction.IDLE).to(Direction.BOTTOM)).toShow()
    }

    override fun showPopupWindow() {
        // Reset the content offset before showing again
        getDisplayAnimateView().translationY = 0f
        super.showPopupWindow()
    }
}
