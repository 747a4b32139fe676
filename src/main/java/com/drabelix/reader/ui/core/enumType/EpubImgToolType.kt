/*
 * Two image tool choices, SHARE and AS_COVER, carrying no attached data.
 */
package com.drabelix.reader.ui.core.enumType

/**
 * 图片工具
 */
enum class EpubImgToolType {
    SHARE,AS_COVER
}
