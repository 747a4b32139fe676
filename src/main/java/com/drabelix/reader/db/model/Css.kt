/*
 * Serialises a named set of CssTag rules into CSS text. Each tag becomes one block, and each
 * attribute inside it is written with its currently selected value.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate
import com.drabelix.reader.ui.core.entity.CssTag

/**
 * css
 */
const val TABLE_NAME_CSS = "css"

data class Css(
    var id: Long? = null,
    var name: String,
    var cssTags: List<CssTag> = mutableListOf(),
    var operate: com.drabelix.base.sync.Operate
) {
    companion object {
        const val CSS_FILE_NAME = "custom"

        /**
         * Builds the text by concatenating per tag. For example, tag "p" with classes ["a","b"]
         * and one attribute gives "p.a,.b{\n  key:value;\n}\n". The value is picked from
         * attributeValues at currentAttributeIndex, and no tags yields "".
         */
        fun getCssStringByCss(css: Css): String {
            var result = ""
            css.cssTags.forEach {
                result += it.tagName.tag
                if (it.classList.isNotEmpty()) {
                    result += "." + it.classList.joinToString(",.")
                }
                result += "{\n"
                it.attributes.forEach { attribute ->
                    val key = attribute.attributeKey.second
                    val value = attribute.attributeValues[attribute.currentAttributeIndex].second
                    result += "  $key:$value;\n"
                }
                result += "}\n"

            }
            return result
        }
    }
}
