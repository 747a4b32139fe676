/*
 * Turns the result of adding book sources from a URL into a toast on the dialog's context. Success
 * shows a fixed text followed by the number of sources, and an error shows the same text followed
 * by its message.
 */
package com.drabelix.reader.ui.home

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource

class AddSourceByUrlCallback(private val dialog: MaterialDialog) : (OptionResult<List<BookSource>>) -> Unit {

    override fun invoke(optionResult: OptionResult<List<BookSource>>) {
        // Any other OptionResult subtype shows nothing, and a null data list prints as "null"
        // rather than a count.
        if (optionResult is OptionSuccess){
            Toast.makeText(dialog.context,"导入书源${optionResult.data?.size}",Toast.LENGTH_SHORT).show()
        }else if (optionResult is OptionError){
            Toast.makeText(dialog.context,"导入书源${optionResult.message}",Toast.LENGTH_SHORT).show()
        }
    }
}
