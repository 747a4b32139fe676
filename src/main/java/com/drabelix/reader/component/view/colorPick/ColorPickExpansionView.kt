/*
 * A panel that joins a color picker with HEX, RGB and HSB text fields, old and new swatches and a
 * confirm button. Text typed into a field is applied to the picker only when that field loses
 * focus. Input that cannot be parsed is dropped, so the picker keeps its color. Color changes from
 * the picker are passed to colorChangedCallback and do not update the fields. The owner refreshes
 * the fields and the new swatch through setCurrentColor, and the confirm button calls
 * confirmCallback.
 */
package com.drabelix.reader.component.view.colorPick

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.drabelix.reader.R
import com.drabelix.reader.databinding.IncludeColorPickBinding
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.ColorUtils

class ColorPickExpansionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated with attachToParent set to true, so its views become children of this
     * layout.
     */
    val binding: IncludeColorPickBinding

    /**
     * Called when the confirm button is tapped; while it is null, tapping does nothing.
     */
    var confirmCallback: (() -> Unit)? = null
    var colorChangedCallback: ((Int) -> Unit)? = null

    init {
        binding = IncludeColorPickBinding.inflate(LayoutInflater.from(context), this, true)
        initColorPickTool()
    }


    /**
     * 初始化取色板
     */
    private fun initColorPickTool() {

        //EditText 的监听事件
        val view1FocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                try {
                    // Any exception from parsing the hex text is caught below, and the picker
                    // keeps its previous color.
                    changeCurrentColorByHEX(binding.HEXEdit.text.toString())
                } catch (e: Exception) {
                    // Unparsable input is ignored
                }
            }
        }

        val view2_5FocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                try {
                    // All three fields are parsed together, so one blank or non-numeric field
                    // makes toInt throw and blocks the whole RGB update.
                    val rgb = intArrayOf(
                        binding.RGBREdit.text.toString().toInt(),
                        binding.RGBGEdit.text.toString().toInt(),
                        binding.RGBBEdit.text.toString().toInt()
                    )
                    changeCurrentColorByRGB(rgb[0], rgb[1], rgb[2])
                } catch (e: Exception) {
                    // Unparsable input is ignored
                }
            }
        }

        val view6_8FocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                try {
                    // toFloat throws on empty or non-numeric text, which skips the update as in
                    // the RGB case.
                    val hsb = floatArrayOf(
                        binding.HSBHEdit.text.toString().toFloat(),
                        binding.HSBSEdit.text.toString().toFloat(),
                        binding.HSBBEdit.text.toString().toFloat()
                    )
                    changeCurrentColorByHSB(hsb[0], hsb[1], hsb[2])
                } catch (e: Exception) {
                    // Unparsable input is ignored
                }
            }
        }

        // Picker changes only go out to the owner; the text fields stay unchanged until
        // setCurrentColor is called.
        binding.colorPickView.onColorChangedCallback = { currentColor ->
            colorChangedCallback?.invoke(currentColor)
        }

        binding.HEXEdit.onFocusChangeListener = view1FocusChangeListener
        binding.HEXEdit.onFocusChangeListener = view1FocusChangeListener
        // The three RGB fields share one listener, so leaving any one of them reparses all three.
        binding.RGBREdit.onFocusChangeListener = view2_5FocusChangeListener
        binding.RGBGEdit.onFocusChangeListener = view2_5FocusChangeListener
        binding.RGBBEdit.onFocusChangeListener = view2_5FocusChangeListener
        binding.HSBHEdit.apply {
            onFocusChangeListener = view6_8FocusChangeListener
            // HSB values are written with Float.toString and can be long, so the text stays on one
            // line and scrolls.
            setHorizontallyScrolling(true)
        }

        binding.HSBSEdit.apply {
            onFocusChangeListener = view6_8FocusChangeListener
            setHorizontallyScrolling(true)
        }

        binding.HSBBEdit.apply {
            onFocusChangeListener = view6_8FocusChangeListener
            setHorizontallyScrolling(true)
        }

        binding.confirmBtn.setOnClickListener {
            confirmCallback?.invoke()
        }
    }

    private fun changeCurrentColorByHEX(hex: String) {
        binding.colorPickView.setCurrentColor(ColorUtils.hex2Int(hex))
    }

    private fun changeCurrentColorByRGB(r: Int, g: Int, b: Int) {
        binding.colorPickView.setCurrentColor(ColorUtils.rgb2Int(intArrayOf(r, g, b)))
    }

    private fun changeCurrentColorByHSB(h: Float, s: Float, b: Float) {
        binding.colorPickView.setCurrentColor(ColorUtils.HSBtoINT(h, s, b))
    }

    /**
     * Only restyles the swatch; the picker and the fields are not touched.
     */
    fun setOldColor(color: Int) {
        setColorViewUnselectedBg(binding.colorOld, color)
    }
    fun setNewColor(color: Int) {
        setColorViewUnselectedBg(binding.colorNew, color)
    }

    /**
     * Moves the picker alone, without changing the swatches or the fields.
     */
    fun setColorPickViewColor(color: Int){
        binding.colorPickView.setCurrentColor(color)
    }

    /**
     * Updates the new swatch and rewrites all seven fields from one color, without moving the
     * picker. Setting text this way does not change focus, so the focus listeners are not
     * triggered. For 0xFF336699 the RGB fields read 51, 102 and 153.
     */
    fun setCurrentColor(currentColor: Int) {
        setNewColor(currentColor)
        //设置编辑框
        val hex = ColorUtils.convertHexColorString(currentColor)
        binding.HEXEdit.text = Editable.Factory.getInstance().newEditable(hex)
        val r = Color.red(currentColor)
        val g = Color.green(currentColor)
        val b = Color.blue(currentColor)
        binding.RGBREdit.text = Editable.Factory.getInstance().newEditable(r.toString())
        binding.RGBGEdit.text = Editable.Factory.getInstance().newEditable(g.toString())
        binding.RGBBEdit.text = Editable.Factory.getInstance().newEditable(b.toString())
        // The hue, saturation and brightness are written into a new three-element array.
        val hsb = ColorUtils.RGBtoHSB(r, g, b, FloatArray(3))
        binding.HSBHEdit.text = Editable.Factory.getInstance().newEditable(hsb[0].toString())
        binding.HSBSEdit.text = Editable.Factory.getInstance().newEditable(hsb[1].toString())
        binding.HSBBEdit.text = Editable.Factory.getInstance().newEditable(hsb[2].toString())
    }

    private fun setColorViewUnselectedBg(view: View, color: Int) {
        // A new drawable is built on every call, with the given fill, a stroke whose width comes
        // from R.dimen.dp_5 in a fixed resource color, and a corner radius from R.dimen.dp_10.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.setStroke(
            resources.getDimension(R.dimen.dp_5).toInt(),
            AppUtils.getColor(R.color.color_pick_item_bg)
        )
        gradientDrawable.cornerRadius = resources.getDimension(R.dimen.dp_10)
        view.background = gradientDrawable
    }

}
