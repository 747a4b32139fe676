/*
 * Renders an HSV colour picker as one custom View: a saturation/value square at the top of the
 * padded area and a horizontal hue strip with a rounded tracker at its bottom. The colour lives in
 * the hsv array. Tracker positions are derived from it after layout or in setCurrentColor, and
 * touches write back into it through updateHue and updateSaturationValue. onMeasure scales every
 * panel height down when the parent offers less than the preferred height. onSizeChanged then
 * rebuilds the rectangles, shaders and tracker positions in that order, because the shaders and
 * trackers read the rectangles.
 */
package com.drabelix.reader.component.view.colorPick

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.drabelix.reader.R
import kotlin.math.max
import kotlin.math.roundToInt

class ColorPickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr,
) {
    /**
     * Starting colour from XML; during init it is copied into hsv and currentColor.
     */
    private val defaultColor: Int

    // hue panel
    private val huePanelHeight: Float
    /**
     * Tracker width is never multiplied by heightScaleRatio, unlike the panel and tracker heights.
     */
    private val hueTrackerWidth: Float
    /**
     * Defaults to huePanelHeight when the attribute is absent, so the tracker is as tall as the
     * strip; a taller tracker lifts the strip in updateHueRectF.
     */
    private val hueTrackerHeight: Float
    private val hueTrackerColor: Int
    /**
     * drawHueTracker grows the outline rectangle by half of this on each side, so the stroke sits
     * around the filled tracker rather than over it.
     */
    private val hueTrackerStrokeWidth: Float
    private val hueTrackerStrokeColor: Int

    // saturation value panel
    private val saturationValuePanelHeight: Float
    /**
     * Unscaled radius of the circle tracker, which is drawn as an outline only.
     */
    private val saturationValueTrackerRadius: Float
    private val saturationValueTrackerStrokeWidth: Float
    private val saturationValueTrackerStrokeColor: Int

    // 两个 panel 间的间隔
    private val panelInterval: Float

    /**
     * Its shader is a hue gradient built in updateHuePanelPaintShader once the strip rectangle is
     * known.
     */
    private val huePanelPaint: Paint
    private val hueTrackerFillPaint: Paint
    private val hueTrackerStrokePaint: Paint
    /**
     * Holds the composed saturation/value shader, rebuilt whenever the hue changes because the
     * right edge of the square shows the pure current hue.
     */
    private val saturationValuePanelPaint: Paint
    private val saturationValueTrackerStrokePainter: Paint

    /**
     * Padded content area, filled in onSizeChanged; while it is empty onDraw draws nothing.
     */
    private val drawableRectF: RectF
    /**
     * Strip bounds; also the touch area that starts hue drags and the clamp range for hueTrackerX.
     */
    private val hueRectF: RectF
    /**
     * Square bounds, anchored to the top of drawableRectF; also the touch area and clamp range for
     * the circle tracker.
     */
    private val saturationValueRectF: RectF

    // 最后一次触摸到哪个 panel
    private var lastTouchPanel: Int

    // 实际 View 绘制高度和参数定义的尺寸的比例
    private var heightScaleRatio: Float

    /**
     * Tracker positions in view coordinates, derived from hsv by updateTackerLocation and written
     * directly by the touch handlers.
     */
    private var hueTrackerX: Float = 0F
    private var saturationX: Float = 0F
    private var valueY: Float = 0F

    /**
     * Hue in 0..360, saturation and value in 0..1; every colour this view reports is built from
     * this array.
     */
    private val hsv: FloatArray
    /**
     * Assigned in init and setCurrentColor; getCurrentColor does not read it and rebuilds the
     * colour from hsv instead.
     */
    private var currentColor: Int

    /**
     * Receives the new ARGB colour after each touch that moves a tracker and after each
     * setCurrentColor call that changes the colour.
     */
    var onColorChangedCallback: ((color: Int) -> Unit)? = null

    /**
     * The single-argument HSVToColor always produces a fully opaque colour.
     */
    fun getCurrentColor(): Int =
        Color.HSVToColor(hsv)

    /**
     * Converts the colour to HSV, rebuilds the square's shader for its hue, moves both trackers
     * and redraws. Before the first onSizeChanged the rectangles are empty, so the trackers land
     * at 0 and are recomputed once layout sets the sizes.
     */
    fun setCurrentColor(color: Int) {
        // Compared with the color built from hsv, so drags are taken into account.
        if (getCurrentColor() == color) {
            return
        }
        currentColor = color
        Color.colorToHSV(color, hsv)
        // Must run before invalidate, because the square's right edge has to show the pure hue of
        // the new colour.
        updateSaturationValuePanelPaintShader()
        updateTackerLocation()
        invalidate()
        onColorChangedCallback?.invoke(color)
    }

    /**
     * Attributes are read before any Paint is built, since the Paints take their colours and
     * stroke widths from these fields.
     */
    init {
        heightScaleRatio = 1F

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ColorPickView,
            defStyleAttr,
            0
        ).run {
            // Calling recycle in finally releases the TypedArray even if a read throws.
            try {
                defaultColor =
                    getColor(R.styleable.ColorPickView_colorPickDefaultColor, DEFAULT_COLOR)

                // getDimension returns pixels; the floor keeps a zero or negative attribute from
                // collapsing the strip.
                huePanelHeight =
                    getDimension(
                        R.styleable.ColorPickView_colorPickHuePanelHeight,
                        DEFAULT_HUE_PANEL_HEIGHT
                    ).coerceAtLeast(MIN_HUE_PANEL_HEIGHT)

                hueTrackerWidth =
                    getDimension(
                        R.styleable.ColorPickView_colorPickHueTrackerWidth,
                        DEFAULT_HUE_TRACKER_WIDTH
                    ).coerceAtLeast(MIN_HUE_TRACKER_WIDTH)

                // Falls back to huePanelHeight, which must already be read at this point.
                hueTrackerHeight =
                    getDimension(
                        R.styleable.ColorPickView_colorPickHueTrackerHeight,
                        huePanelHeight
                    ).coerceAtLeast(MIN_HUE_PANEL_HEIGHT)

                hueTrackerColor =
                    getColor(
                        R.styleable.ColorPickView_colorPickHueTrackerColor,
                        DEFAULT_HUE_TRACKER_COLOR
                    )

                hueTrackerStrokeWidth =
                    getDimension(
                        R.styleable.ColorPickView_colorPickHueTrackerStrokeWidth,
                        DEFAULT_HUE_TRACKER_STROKE_WIDTH
                    ).coerceAtLeast(MIN_HUE_TRACKER_STROKE_WIDTH)

                hueTrackerStrokeColor =
                    getColor(
                        R.styleable.ColorPickView_colorPickHueTrackerStrokeColor,
                        DEFAULT_HUE_TRACKER_STROKE_COLOR
                    )

                saturationValuePanelHeight =
                    getDimension(
                        R.styleable.ColorPickView_colorPickSaturationValuePanelHeight,
                        DEFAULT_SATURATION_VALUE_PANEL_HEIGHT
                    ).coerceAtLeast(MIN_SATURATION_VALUE_PANEL_HEIGHT)

                saturationValueTrackerRadius =
                    getDimension(
                        R.styleable.ColorPickView_colorPickSaturationValueTrackerRadius,
                        DEFAULT_SATURATION_VALUE_TRACKER_RADIUS
                    ).coerceAtLeast(MIN_SATURATION_VALUE_TRACKER_RADIUS)

                saturationValueTrackerStrokeWidth =
                    getDimension(
                        R.styleable.ColorPickView_colorPickSaturationValueTrackerStrokeWidth,
                        DEFAULT_SATURATION_VALUE_TRACKER_STROKE_WIDTH
                    ).coerceAtLeast(MIN_SATURATION_VALUE_TRACKER_STROKE_WIDTH)

                saturationValueTrackerStrokeColor =
                    getColor(
                        R.styleable.ColorPickView_colorPickSaturationValueTrackerStrokeColor,
                        DEFAULT_SATURATION_VALUE_TRACKER_STROKE_COLOR
                    )

                // Floored at half the tracker overhang: with a 100 px strip and a 140 px tracker
                // the interval is at least 20 px, leaving room above the strip for the part of the
                // tracker that sticks out.
                panelInterval =
                    getDimension(
                        R.styleable.ColorPickView_colorPickPanelInterval,
                        DEFAULT_PANEL_INTERVAL
                    ).coerceAtLeast((hueTrackerHeight - huePanelHeight).div(2))
            } finally {
                recycle()
            }
        }

        huePanelPaint = Paint().apply {
            isAntiAlias = true
        }

        hueTrackerFillPaint = Paint().apply {
            style = Paint.Style.FILL
            color = hueTrackerColor
            isAntiAlias = true
        }

        hueTrackerStrokePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = hueTrackerStrokeWidth
            color = hueTrackerStrokeColor
            isAntiAlias = true
        }

        // The square has sharp corners and gets its shader later, so no style or anti-aliasing is
        // set here.
        saturationValuePanelPaint = Paint()

        saturationValueTrackerStrokePainter = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = saturationValueTrackerStrokeWidth
            color = saturationValueTrackerStrokeColor
            isAntiAlias = true
        }

        // Switches the view to a software layer, so the square's ComposeShader of two
        // LinearGradients is rendered by the software pipeline.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        drawableRectF = RectF()
        hueRectF = RectF()
        saturationValueRectF = RectF()

        lastTouchPanel = PANEL_NONE

        // colorToHSV fills the three-element array in place.
        hsv = FloatArray(3).also {
            Color.colorToHSV(defaultColor, it)
        }

        currentColor = defaultColor
    }

    /**
     * Order matters: the rectangles come from the measured size and padding, the shaders from the
     * rectangles, and the tracker positions from the rectangles and hsv.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        updateDrawableRectF()

        updateHueRectF()
        updateHuePanelPaintShader()

        updateSaturationValueRectF()
        updateSaturationValuePanelPaintShader()

        updateTackerLocation()
    }

    /**
     * Takes the width offered by the parent. calculateHeight supplies the height and, as a side
     * effect, sets heightScaleRatio for the Real-height getters used during layout and drawing.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            calculateHeight(MeasureSpec.getSize(heightMeasureSpec)),
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Before layout the rectangles and shaders are not ready.
        if (drawableRectF.isEmpty) {
            return
        }
        // This draw order paints each tracker on top of its own panel.
        drawHuePanel(canvas)
        drawHueTracker(canvas)
        drawSaturationValuePanel(canvas)
        drawSaturationValueTracker(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 手势处理实现几个要求
        // 1. hue 和 saturation value panel 的拖动事件互不干扰
        // 2. 在 hue 和 saturation value panel 里垂直滑动的时候不要让它的父 View 消费事件

        return when (event.action) {
            // The press decides which panel owns the whole gesture; later moves go only to that
            // panel, even after the finger leaves it.
            MotionEvent.ACTION_DOWN -> {
                when {
                    hueRectF.contains(event.x, event.y) -> {
                        // Stops a scrolling parent from taking over the drag when the finger moves
                        // vertically.
                        parent.requestDisallowInterceptTouchEvent(true)
                        lastTouchPanel = PANEL_HUE
                        // updateHue returns false only when the clamped position equals the
                        // current tracker position; the event then goes to the default View
                        // handling.
                        if (updateHue(event.x)) {
                            invalidate()
                            onColorChangedCallback?.invoke(getCurrentColor())
                            true
                        } else {
                            super.onTouchEvent(event)
                        }
                    }
                    saturationValueRectF.contains(event.x, event.y) -> {
                        parent.requestDisallowInterceptTouchEvent(true)
                        lastTouchPanel = PANEL_SATURATION_VALUE
                        if (updateSaturationValue(event.x, event.y)) {
                            invalidate()
                            onColorChangedCallback?.invoke(getCurrentColor())
                            true
                        } else {
                            super.onTouchEvent(event)
                        }
                    }
                    else -> {
                        // A press outside both panels leaves the gesture unowned, so its moves
                        // change nothing.
                        lastTouchPanel = PANEL_NONE
                        super.onTouchEvent(event)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Coordinates outside the owning panel are clamped to its edges by the update
                // methods, so dragging past an end pins the tracker there.
                when (lastTouchPanel) {
                    PANEL_HUE -> {
                        if (updateHue(event.x)) {
                            invalidate()
                            onColorChangedCallback?.invoke(getCurrentColor())
                            true
                        } else {
                            super.onTouchEvent(event)
                        }
                    }
                    PANEL_SATURATION_VALUE -> {
                        if (updateSaturationValue(event.x, event.y)) {
                            invalidate()
                            onColorChangedCallback?.invoke(getCurrentColor())
                            true
                        } else {
                            super.onTouchEvent(event)
                        }
                    }
                    else -> {
                        super.onTouchEvent(event)
                    }
                }
            }
            // Ends ownership and lets the parent intercept touches again.
            MotionEvent.ACTION_UP -> {
                lastTouchPanel = PANEL_NONE
                parent.requestDisallowInterceptTouchEvent(false)
                super.onTouchEvent(event)
            }
            else -> super.onTouchEvent(event)
        }
    }

    /**
     * Only panel and tracker heights are scaled by heightScaleRatio; widths, stroke widths, the
     * circle radius and the interval are not.
     */
    private fun getHuePanelRealHeight(): Float =
        huePanelHeight * heightScaleRatio

    private fun getHueTrackerRealHeight(): Float =
        hueTrackerHeight * heightScaleRatio

    private fun getSaturationValuePanelRealHeight(): Float =
        saturationValuePanelHeight * heightScaleRatio

    /**
     * 根据可被 View 所用的高度计算绘制的高度，期望高度大于可被用的高度时将所有尺寸缩到刚好合适，否则使用期望高度
     */
    private fun calculateHeight(allowedHeight: Int): Int {
        // Example: a preferred height of 521 px with only 400 px allowed gives a ratio of 400/521
        // ≈ 0.77 and a height of 400; with 600 px allowed the ratio is 1 and the height is 521.
        val preferredHeight = getPreferredHeight()
        heightScaleRatio = if (preferredHeight > allowedHeight) {
            allowedHeight / preferredHeight.toFloat()
        } else {
            1F
        }
        return if (heightScaleRatio == 1F) preferredHeight else allowedHeight
    }

    /**
     * 计算期望高度，是 hue 部分高度（tracker 与 panel 中较高者）加上 saturation value panel 高度、padding 和间隔
     */
    private fun getPreferredHeight(): Int {
        // With defaults (tracker 100, stroke 2, strip 100, interval 20, square 400, no padding)
        // this is max(101, 100) + 20 + 400 = 521 px.
        val maxPanelHeight = maxOf(hueTrackerHeight + hueTrackerStrokeWidth / 2, huePanelHeight)
        return (maxPanelHeight + panelInterval + saturationValuePanelHeight + paddingBottom + paddingTop).roundToInt()
    }

    /**
     * Uses the measured size, so it is only meaningful after onMeasure.
     */
    private fun updateDrawableRectF() {
        drawableRectF.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (measuredWidth - paddingRight).toFloat(),
            (measuredHeight - paddingBottom).toFloat(),
        )
    }

    /**
     * Starts from the bottom of the content area and lifts the strip by the tracker height plus
     * stroke minus the strip height; with defaults that lift is 100 + 2 − 100 = 2 px.
     */
    private fun updateHueRectF() {
        hueRectF.set(drawableRectF)
        // 和 tracker 高度对齐
        hueRectF.bottom -=
            max(getHueTrackerRealHeight() + hueTrackerStrokeWidth - getHuePanelRealHeight(), 0f)
        // The strip spans the full content width, with the scaled panel height.
        hueRectF.top = hueRectF.bottom - getHuePanelRealHeight()
    }

    /**
     * Inverse of the touch mappings: hue 180 on a 720 px strip puts the tracker 360 px from its
     * left edge. Value 0 sits on the square's top edge and value 1 on its bottom edge.
     */
    private fun updateTackerLocation() {
        hueTrackerX = hueRectF.left + hsv[0].div(360).times(hueRectF.width())
        saturationX = saturationValueRectF.left + (hsv[1] * saturationValueRectF.width())
        valueY = saturationValueRectF.top + hsv[2] * saturationValueRectF.height()
    }

    /**
     * Uses 360 evenly spaced stops, one per whole hue degree at full saturation and value, running
     * left to right; CLAMP repeats the end colours beyond the strip.
     */
    private fun updateHuePanelPaintShader() {
        huePanelPaint.shader = LinearGradient(
            hueRectF.left,
            hueRectF.top,
            hueRectF.right,
            hueRectF.top,
            (0..359).map { Color.HSVToColor(floatArrayOf(it.toFloat(), 1F, 1F)) }.toIntArray(),
            null,
            Shader.TileMode.CLAMP,
        )
    }

    private fun drawHuePanel(canvas: Canvas) {
        // Half the height makes both ends fully round.
        val cornerRadius = getHuePanelRealHeight().div(2)
        canvas.drawRoundRect(
            hueRectF,
            cornerRadius,
            cornerRadius,
            huePanelPaint,
        )
    }

    /**
     * The tracker is centred on hueTrackerX and on the strip's vertical centre, and its corner
     * radius is half its unscaled width.
     */
    private fun drawHueTracker(canvas: Canvas) {
        val left = hueTrackerX - hueTrackerWidth / 2
        val top = hueRectF.centerY() - getHueTrackerRealHeight() / 2
        val right = left + hueTrackerWidth
        val bottom = top + getHueTrackerRealHeight()
        val xRadius = hueTrackerWidth / 2
        val yRadius = xRadius
        // fill it
        canvas.drawRoundRect(
            left,
            top,
            right,
            bottom,
            xRadius,
            yRadius,
            hueTrackerFillPaint,
        )
        // stroke it
        canvas.drawRoundRect(
            left - hueTrackerStrokeWidth / 2,
            top - hueTrackerStrokeWidth / 2,
            right + hueTrackerStrokeWidth / 2,
            bottom + hueTrackerStrokeWidth / 2,
            xRadius + hueTrackerStrokeWidth / 2,
            yRadius + hueTrackerStrokeWidth / 2,
            hueTrackerStrokePaint,
        )
    }

    /**
     * The square is top-aligned in the content area with the scaled panel height; whatever height
     * remains below it separates it from the hue strip.
     */
    private fun updateSaturationValueRectF() {
        saturationValueRectF.set(drawableRectF)
        saturationValueRectF.bottom = drawableRectF.top + getSaturationValuePanelRealHeight()
    }

    /**
     * The horizontal gradient runs from white to the pure current hue and the vertical one from
     * black at the top to white at the bottom. MULTIPLY combines them, so the top row is black and
     * the bottom row shows the full saturation range.
     */
    private fun updateSaturationValuePanelPaintShader() {
        val saturationShader = LinearGradient(
            saturationValueRectF.left,
            saturationValueRectF.top,
            saturationValueRectF.right,
            saturationValueRectF.top,
            Color.WHITE,
            Color.HSVToColor(floatArrayOf(hsv[0], 1F, 1F)),
            Shader.TileMode.CLAMP,
        )
        val valueShader = LinearGradient(
            saturationValueRectF.left,
            saturationValueRectF.top,
            saturationValueRectF.left,
            saturationValueRectF.bottom,
            Color.BLACK,
            Color.WHITE,
            Shader.TileMode.CLAMP,
        )
        saturationValuePanelPaint.shader =
            ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY)
    }

    private fun drawSaturationValuePanel(canvas: Canvas) {
        canvas.drawRect(saturationValueRectF, saturationValuePanelPaint)
    }

    /**
     * Drawn as an outline only, so the colour under the centre stays visible.
     */
    private fun drawSaturationValueTracker(canvas: Canvas) {
        canvas.drawCircle(
            saturationX,
            valueY,
            saturationValueTrackerRadius,
            saturationValueTrackerStrokePainter,
        )
    }

    /**
     * Clamps x to the strip and maps it linearly to hue: on a strip from 10 to 370, x = 100 gives
     * (100 − 10) / 360 × 360 = 90 degrees. The square's shader is rebuilt for the new hue, and the
     * return value tells whether anything changed.
     */
    private fun updateHue(inputX: Float): Boolean {
        var x = inputX
        // 确保 x 在可拖动范围内
        when {
            x < hueRectF.left -> {
                x = hueRectF.left
            }
            x > hueRectF.right -> {
                x = hueRectF.right
            }
        }
        if (hueTrackerX == x) {
            return false
        }
        hueTrackerX = x
        hsv[0] = (x - hueRectF.left) / hueRectF.width() * 360
        updateSaturationValuePanelPaintShader()
        return true
    }

    /**
     * Clamps both coordinates to the square, then maps x to saturation (left to right) and y to
     * value (top to bottom) independently. Returns false only when both clamped coordinates equal
     * the current tracker position.
     */
    private fun updateSaturationValue(inputX: Float, inputY: Float): Boolean {
        var x = inputX
        var y = inputY
        // 确保 x 和 y 在可拖动范围内
        when {
            x < saturationValueRectF.left -> {
                x = saturationValueRectF.left
            }
            x > saturationValueRectF.right -> {
                x = saturationValueRectF.right
            }
        }
        when {
            y < saturationValueRectF.top -> {
                y = saturationValueRectF.top
            }
            y > saturationValueRectF.bottom -> {
                y = saturationValueRectF.bottom
            }
        }
        if (x == saturationX && y == valueY) {
            return false
        }
        saturationX = x
        valueY = y
        // Example: for a 400 × 400 square at left 0 and top 0, a touch at (100, 300) gives
        // saturation 0.25 and value 0.75.
        hsv[1] = (x - saturationValueRectF.left) / saturationValueRectF.width()
        hsv[2] = (valueY - saturationValueRectF.top) / saturationValueRectF.height()
        return true
    }

    companion object {
        /**
         * These are the possible values of lastTouchPanel.
         */
        private const val PANEL_NONE = -1
        private const val PANEL_HUE = 0
        private const val PANEL_SATURATION_VALUE = 1

        /**
         * The numeric defaults are pixel sizes used when an attribute is missing; the MIN_ values
         * are the floors applied in init.
         */
        private const val DEFAULT_COLOR = Color.BLUE
        private const val DEFAULT_HUE_PANEL_HEIGHT = 100F
        private const val MIN_HUE_PANEL_HEIGHT = 10F
        private const val DEFAULT_HUE_TRACKER_WIDTH = 20F
        private const val MIN_HUE_TRACKER_WIDTH = 2F
        private const val DEFAULT_HUE_TRACKER_COLOR = Color.WHITE
        private const val DEFAULT_HUE_TRACKER_STROKE_WIDTH = 2F
        private const val MIN_HUE_TRACKER_STROKE_WIDTH = 1F
        private const val DEFAULT_HUE_TRACKER_STROKE_COLOR = Color.GRAY

        private const val DEFAULT_SATURATION_VALUE_PANEL_HEIGHT = 400F
        private const val MIN_SATURATION_VALUE_PANEL_HEIGHT = 40F
        private const val MIN_SATURATION_VALUE_TRACKER_STROKE_WIDTH = 2F
        private const val DEFAULT_SATURATION_VALUE_TRACKER_STROKE_COLOR = Color.WHITE
        private const val DEFAULT_SATURATION_VALUE_TRACKER_STROKE_WIDTH = 4F
        private const val DEFAULT_SATURATION_VALUE_TRACKER_RADIUS = 10F
        private const val MIN_SATURATION_VALUE_TRACKER_RADIUS = 2F

        private const val DEFAULT_PANEL_INTERVAL = 20F
    }
}
