package com.drabelix.reader.ui.core.enumType

/**
 * 自定义背景
 */
const val BG_READER_TOOL_CUSTOM_BG_INDEX = -2
