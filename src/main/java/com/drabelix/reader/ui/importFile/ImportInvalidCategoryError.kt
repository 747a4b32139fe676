/*
 * Reports an invalid-category import by handing the caller's callback an OptionError carrying a
 * fixed message.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.reader.db.model.Book

fun ImportBookViewModel.importInvalidCategoryError(optionResult: (OptionResult<Book>) -> Unit) {
    optionResult(OptionError(message = "错误的书籍分类"))
}
