/*
 * Checks ToolBarLayout under Robolectric in two areas. A confirmed colour must be stored in
 * UserUsageConfig's colour list at the current swatch and read back unchanged through the
 * ToolType's value. A row of tools wider than a bar 320dp wide must scroll from its first tool to
 * its last, while a row that fits must stay centred. Each test builds its own bar, but the colour
 * lists live in the shared UserUsageConfig.
 */
package com.drabelix.reader.component.view.layout

import android.graphics.Color
import android.view.View
import android.widget.HorizontalScrollView
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.enumType.ToolType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToolBarLayoutTest {

    @Test
    fun pickedTextColourIsSavedAtTheTappedSwatch() {
        val bar = ToolBarLayout(RuntimeEnvironment.getApplication())
        // As the reader's tool fragment wires it: a tap stores the swatch as the current one.
        bar.setToolBarLevel2Colors(ToolType.TEXT_COLOR, colorSelectedCallback = { type, position ->
            CommonHelper.setToolTypeCurrentIndex(position, type)
        })
        // Taps the fourth swatch, index 3. The callback makes it the current one for TEXT_COLOR.
        bar.binding.level2.getChildAt(3).performClick()
        var pickerHidden = false
        // The confirmed colour replaces the current swatch, and the callback reports that the
        // picker is hidden.
        bar.confirmColor(ToolType.TEXT_COLOR, 0xFF123456.toInt(), hideColorPickCallback = { pickerHidden = true })

        assertEquals(3, UserUsageConfig.textCurrentColorPosition)
        assertEquals(0xFF123456.toInt(), UserUsageConfig.textPreferenceColors[3])
        // ToolType's value must read the same list that UserUsageConfig stores.
        assertEquals(UserUsageConfig.textPreferenceColors, ToolType.TEXT_COLOR.value)
        assertTrue(pickerHidden)
    }

    @Test
    fun transparentHighlightColourIsSavedAndReadBack() {
        val bar = ToolBarLayout(RuntimeEnvironment.getApplication())
        // No callback is given here, so the colour lands at whatever TEXT_BG_COLOR.currentIndex
        // already is.
        bar.setToolBarLevel2Colors(ToolType.TEXT_BG_COLOR)
        // As typed in the picker's hex field: #00000000.
        bar.confirmColor(ToolType.TEXT_BG_COLOR, Color.TRANSPARENT)

        // A fully transparent colour, alpha 0, must be stored as it is.
        assertEquals(Color.TRANSPARENT, UserUsageConfig.bgPreferenceColors[ToolType.TEXT_BG_COLOR.currentIndex])
        assertEquals(UserUsageConfig.bgPreferenceColors, ToolType.TEXT_BG_COLOR.value)
    }

    @Test
    fun rowsTooWideScrollFromTheirFirstToolAndANarrowOneStaysCentred() {
        val bar = ToolBarLayout(RuntimeEnvironment.getApplication())
        // The width in pixels of 320dp at the test display's density.
        val width = (320 * bar.resources.displayMetrics.density).toInt()
        fun layOut() {
            // An unspecified height lets the bar take the height of its content.
            bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            bar.layout(0, 0, width, bar.measuredHeight)
        }
        // Where a tool stands on screen, after its row's own scrolling.
        fun screenLeft(tool: View): Int = (tool.parent as View).left + tool.left - (tool.parent.parent as View).scrollX
        // The EPUB reader's ten tools and the twelve text-format icons are wider than a phone.
        bar.initBaseToolBar(ToolType.entries.drop(1))
        bar.setToolBarLevel2Icons(ToolType.TEXT_FORMAT)
        layOut()
        for (row in listOf(bar.binding.level1, bar.binding.level2)) {
            val last = row.getChildAt(row.childCount - 1)
            assertTrue(screenLeft(row.getChildAt(0)) >= 0)
            // Before scrolling, the last tool still reaches past the right edge.
            assertFalse(screenLeft(last) + last.width <= width)
            (row.parent as HorizontalScrollView).fullScroll(View.FOCUS_RIGHT)
            assertTrue(screenLeft(last) + last.width <= width)
        }
        // The crawl reader's three tools fit and stay in the middle.
        bar.initBaseToolBar(listOf(ToolType.FONT_READER_TOOL, ToolType.BG_READER_TOOL, ToolType.TTS_READER_TOOL))
        layOut()
        val third = bar.binding.level1.getChildAt(2)
        // The first tool's left margin and the third tool's right margin may differ by at most
        // 2px, which leaves room for rounding.
        assertTrue(abs(screenLeft(bar.binding.level1.getChildAt(0)) - (width - screenLeft(third) - third.width)) <= 2)
    }
}
