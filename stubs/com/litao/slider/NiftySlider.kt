// Stand-in for com.litao.slider.NiftySlider (NiftySlider is not served): a horizontal slider from
// valueFrom to valueTo that is dragged by touch, draws its track, thumb and thumbText, and reports
// each change as a Float and as a rounded Int.
package com.litao.slider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

class NiftySlider @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnValueChangeListener {
        fun onValueChange(slider: NiftySlider, value: Float, fromUser: Boolean)
    }

    fun interface OnIntValueChangeListener {
        fun onValueChange(slider: NiftySlider, value: Int, fromUser: Boolean)
    }

    interface OnSliderTouchListener {
        fun onStartTrackingTouch(slider: NiftySlider)
        fun onStopTrackingTouch(slider: NiftySlider)
    }

    var valueFrom = 0f
        set(v) { field = v; invalidate() }
    var valueTo = 100f
        set(v) { field = v; invalidate() }
    var value: Float
        get() = stored
        set(v) { setValue(v, false) }
    var thumbText: String? = null
        set(v) { field = v; invalidate() }

    private var valueListener: OnValueChangeListener? = null
    private var intValueListener: OnIntValueChangeListener? = null
    private var touchListener: OnSliderTouchListener? = null
    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 4 * density }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; strokeWidth = 4 * density }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE; textAlign = Paint.Align.CENTER; textSize = 10 * resources.displayMetrics.scaledDensity
    }
    private val thumbRadius = 12 * density

    fun setOnValueChangeListener(listener: OnValueChangeListener?) { valueListener = listener }

    fun setOnIntValueChangeListener(listener: OnIntValueChangeListener?) { intValueListener = listener }

    fun setOnSliderTouchListener(listener: OnSliderTouchListener?) { touchListener = listener }

    private fun setValue(v: Float, fromUser: Boolean) {
        val low = minOf(valueFrom, valueTo)
        val high = maxOf(valueFrom, valueTo)
        val clamped = v.coerceIn(low, high)
        val changed = clamped != value
        stored = clamped
        invalidate()
        if (changed) {
            valueListener?.onValueChange(this, clamped, fromUser)
            intValueListener?.onValueChange(this, clamped.roundToInt(), fromUser)
        }
    }

    private var stored = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = resolveSize((thumbRadius * 2 + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    private fun trackStart() = paddingLeft + thumbRadius
    private fun trackEnd() = width - paddingRight - thumbRadius

    private fun fraction(): Float =
        if (valueTo == valueFrom) 0f else (stored - valueFrom) / (valueTo - valueFrom)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        val x = trackStart() + (trackEnd() - trackStart()) * fraction()
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, trackPaint)
        canvas.drawLine(trackStart(), cy, x, cy, activePaint)
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint)
        thumbText?.let { canvas.drawText(it, x, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val span = trackEnd() - trackStart()
        val f = if (span <= 0) 0f else ((event.x - trackStart()) / span).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                touchListener?.onStartTrackingTouch(this)
                setValue(valueFrom + f * (valueTo - valueFrom), true)
            }
            MotionEvent.ACTION_MOVE -> setValue(valueFrom + f * (valueTo - valueFrom), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setValue(valueFrom + f * (valueTo - valueFrom), true)
                touchListener?.onStopTrackingTouch(this)
            }
        }
        return true
    }
}
