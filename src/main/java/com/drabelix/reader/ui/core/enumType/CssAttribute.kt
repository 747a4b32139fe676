/*
 * Catalogues CSS properties as enum constants, each pairing a Chinese display label with the CSS
 * property name in attributeKey and listing label-to-value presets in attributeValues.
 * currentAttributeIndex picks one preset and starts at 0, so every property begins on its first
 * listed entry. Since enum constants are singletons, that var index and the mutable preset lists
 * are process-wide state shared by every reader and writer. Every constant with allowCustom set is
 * an open-ended property such as a size, length, colour or image, and carries exactly one preset,
 * while the fixed-choice properties list several.
 */
package com.drabelix.reader.ui.core.enumType

/**
 * 和 HTML 相关的格式
 */
enum class CssAttribute(
    val attributeKey: Pair<String, String>,
    val attributeValues: MutableList<Pair<String, String>>,
    var currentAttributeIndex: Int = 0,
    val allowCustom: Boolean = false // 自定义属性
) {
    /**
     * With a single preset, index 0 is the only valid position until more entries are added to the
     * mutable list.
     */
    FONT_SIZE("字号" to "font-size", mutableListOf("默认" to ""), allowCustom = true),
    FONT_STYLE(
        "字样" to "font-style",
        mutableListOf(
            "正常" to "normal",
            "斜体" to "italic"
        )
    ),

    /**
     * Unlike FONT_SIZE and FONT_FAMILY, this single preset carries the CSS keyword normal as its
     * value.
     */
    LINE_HEIGHT("行高" to "line-height", mutableListOf("默认" to "normal"), allowCustom = true),

    FONT_FAMILY("字体" to "font-family", mutableListOf("默认" to ""), allowCustom = true),
    /**
     * Worked example: with currentAttributeIndex 2 the chosen pair is 深度加粗 to bolder, giving
     * property font-weight with value bolder; valid indices are 0 to 3.
     */
    FONT_WEIGHT(
        "字重" to "font-weight",
        mutableListOf(

            "默认" to "normal",
            "加粗" to "bold",
            "深度加粗" to "bolder",
            "细体" to "lighter"
        )
    ),
    FONT_VARIANT(
        "变体" to "font-variant",
        mutableListOf(
            "默认" to "normal",
            "小型大写字母" to "small-caps",
        )
    ),

    TEXT_TRANSFORM(
        "大小写" to "text-transform",
        mutableListOf(
            "默认" to "none",
            "首字母大写" to "capitalize",
            "大写" to "uppercase",
            "小写" to "lowercase"
        )
    ),
    TEXT_DECORATION(
        "修饰" to "text-decoration",
        mutableListOf(
            "默认" to "",
            "下划线" to "underline",
            "上划线" to "overline",
            "删除线" to "line-through",
            "闪烁" to "blink"
        )
    ),
    BACKGROUND_COLOR(
        "背景颜色" to "background-color",
        mutableListOf("黑色" to "transparent"),
        allowCustom = true
    ),
    BACKGROUND_IMAGE(
        "背景图片" to "background-image",
        mutableListOf("无背景" to "url()"),
        allowCustom = true
    ),
    BACKGROUND_REPEAT(
        "背景重复" to "background-repeat",
        mutableListOf(
            "重复" to "repeat",
            "不重复" to "no-repeat",
            "横向重复" to "repeat-x",
            "纵向重复" to "repeat-y"
        )
    ),
    BACKGROUND_ATTACHMENT(
        "背景滚动" to "background-attachment",
        mutableListOf(
            "固定" to "fixed",
            "滚动" to "scroll"
        )
    ),
    BACKGROUND_POSITION(
        "背景位置" to "background-position",
        mutableListOf(
            "居中对齐" to "center",
            "左对齐" to "left",
            "右对齐" to "right",
            "上对齐" to "top",
            "下对齐" to "bottom",
        )
    ),
    LETTER_SPACING(
        "字间距" to "letter-spacing",
        mutableListOf("默认" to "normal"),
        allowCustom = true
    ),
    /**
     * The first entry here is not a default, so the initial index 0 selects justify rather than
     * left.
     */
    TEXT_ALIGN(
        "横向对齐" to "text-align",
        mutableListOf(

            "两端对齐" to "justify",
            "居中" to "center",
            "左对齐" to "left",
            "右对齐" to "right"

        )
    ),
    TEXT_INDENT("缩进" to "text-indent", mutableListOf("默认" to ""), allowCustom = true),
    /**
     * Eight presets with valid indices 0 to 7; index 0 gives baseline.
     */
    VERTICAL_ALIGN(
        "垂直对齐" to "vertical-align",
        mutableListOf(
            "基线" to "baseline",
            "下标" to "sub",
            "上标" to "super",
            "顶" to "top",

            "文本顶" to "text-top",
            "中" to "middle",
            "底" to "bottom",
            "文本底" to "text-bottom"
        )
    ),
    WORD_SPACING("词间距" to "word-spacing", mutableListOf("默认" to "normal"), allowCustom = true),
    /**
     * Only two presets, and the initial index 0 selects pre.
     */
    WHITE_SPACE(
        "空格" to "white-space",
        mutableListOf(
            "保留" to "pre",
            "不换行" to "nowrap"
        )
    ),
    /**
     * Six presets; the initial index 0 selects block.
     */
    DISPLAY(
        "显示" to "display",
        mutableListOf(
            "块" to "block",
            "内嵌" to "inline",
            "列表项" to "list-item",
            "追加部分" to "run-in",
            "紧凑" to "compact",
            "标记" to "marker"
        )
    ),
    WIDTH("宽" to "width", mutableListOf("默认" to "auto"), allowCustom = true),

    HEIGHT("高" to "height", mutableListOf("默认" to "auto"), allowCustom = true),
    FLOAT(
        "浮动" to "float",
        mutableListOf("默认" to "none", "左" to "left", "右" to "right", "内嵌" to "inherit")
    ),
    CLEAR(
        "清除浮动" to "clear",
        mutableListOf(
            "默认" to "none",
            "左" to "left",
            "右" to "right",
            "左且右" to "both"
        )
    ),
    /**
     * MARGIN, PADDING and BORDER_WIDTH all start from the same single preset value 0.
     */
    MARGIN("外边距" to "margin", mutableListOf("默认" to "0"), allowCustom = true),

    PADDING("内边距" to "padding", mutableListOf("默认" to "0"), allowCustom = true),
    BORDER_STYLE(
        "边框样式" to "border-style",
        mutableListOf(
            "默认" to "",
            "点线" to "dotted",
            "虚线" to "dashed",
            "实线" to "solid",
            "双线" to "double",
            "槽线" to "groove",
            "脊状" to "ridge",
            "凹线" to "inset",
            "凸线" to "outset"
        )
    ),
    BORDER_WIDTH("边框宽度" to "border-width", mutableListOf("默认" to "0"), allowCustom = true),
    BORDER_COLOR(
        "边框颜色" to "border-color",
        mutableListOf("黑色" to "#FFFFFFFF"),
        allowCustom = true
    ),
    /**
     * Eight presets starting at disc; an index of 8 or more would fall outside the list.
     */
    LIST_STYLE_TYPE(
        "列表样式类型" to "list-style-type", mutableListOf(
            "圆点" to "disc",
            "圆圈" to "circle",
            "方块" to "square",
            "数字" to "decimal",
            "小罗码数字" to "lower-roman",
            "大罗码数字" to "upper-roman",
            "小写英文字母" to "lower-alpha",
            "大写英文字母" to "upper-alpha"
        )
    ),
    // LIST_STYLE
    LIST_STYLE_POSITION(
        "列表样式位置" to "list-style-position", mutableListOf(
            "缩进" to "inside",
            "凸排" to "outside"
        )
    ),
    LIST_STYLE_IMAGE("列表样式图片" to "list-style-image", mutableListOf("无" to ""), allowCustom = true),
    // COLOR
    COLOR("颜色" to "color", mutableListOf("黑色" to "#FF000000"), allowCustom = true),

    /**
     * Last constant: a single preset of 1, the CSS value for full opacity.
     */
    OPACITY("透明度" to "opacity", mutableListOf("默认" to "1"), allowCustom = true)


}
