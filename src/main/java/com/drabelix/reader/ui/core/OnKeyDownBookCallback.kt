/*
 * Receives a book lookup result: a success stores the book on the activity's view model, an error
 * shows a long import-failure toast, and any other result is ignored.
 */
package com.drabelix.reader.ui.core

import android.widget.Toast
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.db.model.Book

internal class OnKeyDownBookCallback(private val activity: CrawlReadActivity) : (OptionResult<Book>) -> Unit {
    override fun invoke(optionResult: OptionResult<Book>) {
        when (optionResult) {
            is OptionSuccess -> {
                activity.crawlViewModel.book = optionResult.data
            }
            is OptionError -> {
                Toast.makeText(activity, "导入失败", Toast.LENGTH_LONG).show()
            }
            else -> {}
        }
    }

}
