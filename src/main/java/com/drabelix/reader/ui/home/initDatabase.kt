/*
 * Seeds the default stylesheet. It builds a Css with id 0 and a CREATE operation, holding two
 * paragraph tags. It makes sure an empty file exists for the stylesheet, inserts the row, and only
 * then sets the preference that marks the table as initialised. If the insert throws, that flag
 * stays unset.
 */
package com.drabelix.reader.ui.home

import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Css
import com.drabelix.reader.parser.html.TagName
import com.drabelix.reader.ui.core.entity.CssTag
import java.io.File

suspend fun initDatabase() {
    val tagP = CssTag(
        TagName.P,
        mutableSetOf("daan-p")
    )
    // The class name gets the current time in milliseconds, so a clock value of 12345 gives
    // "daan-12345".
    val tagCustom = CssTag(
        TagName.P,
        mutableSetOf("daan-${System.currentTimeMillis()}")
    )
    val css = Css(
        id = 0L,
        name = "默认样式表",
        cssTags = mutableListOf(
            tagP,
            tagCustom
        ),
        operate = Operate(
            type = OperateType.CREATE
        )
    )
    // The parts are joined with no separator, so FileConfig.filesDir must end with one; with id 0
    // the name is custom0.css.
    val cssFilePath = FileConfig.filesDir + "custom${css.id}" + ".css"
    val file = File(cssFilePath)
    if (!file.exists()) {
        file.createNewFile()
    }
    BookDatabase.database
        .cssDao()
        .insertCss(css)
    Preferences.setInitCssTable(true)
}
