package com.drabelix.reader.ui.core.enumType

import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.ui.common.TextFormatTool

/**
 * 自定义背景
 */
const val BG_READER_TOOL_CUSTOM_BG_INDEX = -2

/**
 * Reader tools on the toolbar: resId is the level-1 icon; value holds the level-2 entries (colours
 * for the colour tools, icon drawables for TEXT_FORMAT) and currentIndex the selected one. The
 * colour tools start from what UserUsageConfig stores.
 */
enum class ToolType(val resId: Int, var value: List<Int>, var currentIndex: Int) {
    NONE(0, listOf(), -1),
    TEXT_FORMAT(R.drawable.icon_tool_text_format, TextFormatTool.entries.map { it.res }, -1),
    TEXT_COLOR(R.drawable.icon_tool_text_color, UserUsageConfig.textPreferenceColors, UserUsageConfig.textCurrentColorPosition),
    TEXT_BG_COLOR(R.drawable.icon_tool_text_bg_color, UserUsageConfig.bgPreferenceColors, UserUsageConfig.bgCurrentColorPosition),
    LINE_COLOR(R.drawable.icon_tool_line_color, UserUsageConfig.linePreferenceColors, UserUsageConfig.lineCurrentColorPosition),
    FONT_READER_TOOL(R.drawable.icon_tool_font, listOf(), -1),
    PADDING_READER_TOOL(R.drawable.icon_tool_padding, listOf(), -1),
    BG_READER_TOOL(R.drawable.icon_tool_bg, UserUsageConfig.readBgColors, UserUsageConfig.readBgCurrentColorPosition),
    TTS_READER_TOOL(R.drawable.icon_tool_tts, listOf(), -1),
    SETTING(R.drawable.icon_tool_setting, listOf(), -1),
    /** Opens the CSS style editor (EpubEditCssFragment) through styleToolCallback. */
    STYLE_TOOL(R.drawable.icon_tool_style, listOf(), -1),
}
