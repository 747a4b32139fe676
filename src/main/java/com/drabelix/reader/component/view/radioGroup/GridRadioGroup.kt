/*
 * Measures and places the group's visible children in a grid, filling each row from left to right
 * before starting the next one. onMeasure and onLayout walk the children with the same
 * skip-and-wrap rule, so the row heights that onMeasure adds up match where onLayout puts each
 * row. Changing columnCount asks for a new layout pass.
 */
package com.drabelix.reader.component.view.radioGroup

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup
import kotlin.math.max

/**
 * A RadioGroup (one checked button, check(id), OnCheckedChangeListener) that lays its children out
 * in rows of [columnCount] equal-width cells instead of one line.
 */
class GridRadioGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {

    var columnCount: Int = 2
        set(value) {
            // Values below 1 become 1, which keeps the divisions by columnCount in onMeasure and
            // onLayout away from zero.
            field = max(1, value)
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Integer division leaves the remainder unused at the right edge: 301 px of content width
        // and 2 columns give cells of 150 px.
        val cellWidth = (width - paddingLeft - paddingRight) / columnCount
        var height = paddingTop + paddingBottom
        var rowHeight = 0
        var column = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A GONE child takes no cell, so the next visible child fills its place.
            if (child.visibility == GONE) continue
            child.measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            rowHeight = max(rowHeight, child.measuredHeight)
            if (++column == columnCount) {
                height += rowHeight
                rowHeight = 0
                column = 0
            }
        }
        // Adds the last, partly filled row; after a full row rowHeight is already 0. Five children
        // in 2 columns give three rows, and the last row holds one child.
        height += rowHeight
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cellWidth = (r - l - paddingLeft - paddingRight) / columnCount
        var top = paddingTop
        var rowHeight = 0
        var column = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val left = paddingLeft + column * cellWidth
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            rowHeight = max(rowHeight, child.measuredHeight)
            if (++column == columnCount) {
                top += rowHeight
                rowHeight = 0
                column = 0
            }
        }
    }
}
