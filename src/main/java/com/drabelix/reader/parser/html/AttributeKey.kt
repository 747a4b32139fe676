/*
 * Holds HTML attribute names as string constants for the HTML parser, along with the CSS property
 * names max-width and text-align.
 */
package com.drabelix.reader.parser.html

/**
 *属性名
 */
object AttributeKey {
    const val SRC = "src"
    const val HREF = "href"
    const val REL = "rel"
    const val STYLE = "style"
    const val TYPE = "type"

    /**
     *控制播放
     */
    const val CONTROLS = "controls"

    /**
     * 高
     */
    const val HEIGHT = "height"

    /**
     *宽
     */
    const val WIDTH = "width"

    /**
     * 原始高度与宽度
     */
    const val DATA_RAW_HEIGHT = "data-rawheight"
    /**
     * Pairs with DATA_RAW_HEIGHT as a data- attribute.
     */
    const val DATA_RAW_WIDTH = "data-rawwidth"



    /**
     * 最大宽度
     */
    const val MAX_WIDTH = "max-width"
    /**
     * 文本对齐样式
     */
    const val TEXT_ALIGN = "text-align"

}
