package com.drabelix.reader.component.view.layout

import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.core.enumType.ToolType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
        bar.binding.level2.getChildAt(3).performClick()
        var pickerHidden = false
        bar.confirmColor(ToolType.TEXT_COLOR, 0xFF123456.toInt(), hideColorPickCallback = { pickerHidden = true })

        assertEquals(3, UserUsageConfig.textCurrentColorPosition)
        assertEquals(0xFF123456.toInt(), UserUsageConfig.textPreferenceColors[3])
        assertEquals(UserUsageConfig.textPreferenceColors, ToolType.TEXT_COLOR.value)
        assertTrue(pickerHidden)
    }
}
