/*
 * Describes a tag by its name, its class names and the CSS attributes that may be applied to it.
 */
package com.drabelix.reader.ui.core.entity

import com.drabelix.reader.parser.html.TagName
import com.drabelix.reader.ui.core.enumType.CssAttribute

data class CssTag(
    val tagName: TagName,
    val classList: MutableSet<String> = mutableSetOf(),
    val attributes: MutableSet<CssAttribute> = mutableSetOf(),
) {
    companion object {
        /**
         * TagName.P gets six font, colour and opacity attributes, and any other tag gets an empty
         * set. A fresh mutable set is built on each call, so changing one result leaves the others
         * untouched.
         */
        fun getAttributesByTagName(tagName: TagName): MutableSet<CssAttribute> {
            return when (tagName) {
                TagName.P -> {
                    mutableSetOf(
                        CssAttribute.FONT_FAMILY,
                        CssAttribute.FONT_WEIGHT,
                        CssAttribute.FONT_SIZE,
                        CssAttribute.FONT_STYLE,
                        CssAttribute.COLOR,
                        CssAttribute.OPACITY
                    )
                }

                else -> {
                    mutableSetOf()
                }
            }
        }
    }
}
