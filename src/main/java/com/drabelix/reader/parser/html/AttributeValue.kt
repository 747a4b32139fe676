/*
 * Holds attribute values that the HTML parser uses. CSS and SCRIPT are read from MimeUtils when
 * the object initializes, so they are vals rather than compile-time consts.
 */
package com.drabelix.reader.parser.html

/**
 * 属性值
 */
object AttributeValue {
    val CSS = com.drabelix.reader.util.MimeUtils.MimeType.CSS.mime
    val SCRIPT = com.drabelix.reader.util.MimeUtils.MimeType.SCRIPT.mime
    // rel样式表 样式表
    const val STYLESHEET = "stylesheet"
    /**
     *控制播放
     */
    const val CONTROLS = "controls"
    // 百分比 100%
    const val PERCENTAGE_100 = "100%"
    // 百分比 auto
    const val PERCENTAGE_AUTO = "auto"
    // 居中
    const val CENTER = "center"

}
