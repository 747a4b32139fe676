/*
 * Reports non-novel data by handing the caller's callback an OptionError carrying a fixed message.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.reader.db.model.Book

suspend fun ImportBookViewModel.importNotNovelError(optionResult: (OptionResult<Book>) -> Unit) {
    optionResult(OptionError(message = "不是小说数据"))
}
