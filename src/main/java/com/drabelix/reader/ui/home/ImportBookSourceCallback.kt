/*
 * Reports the result of importing book sources from a file as a toast on the given context. On
 * success the text ends with the source count, and on error it ends with the message. Other result
 * types show nothing.
 */
package com.drabelix.reader.ui.home

import android.content.Context
import android.widget.Toast
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource

class ImportBookSourceCallback(private val context: Context) : (OptionResult<List<BookSource>>) -> Unit {

    override fun invoke(optionResult: OptionResult<List<BookSource>>) {
        if (optionResult is OptionSuccess){
            Toast.makeText(context,"导入书源${optionResult.data?.size}",Toast.LENGTH_SHORT).show()
        }else if (optionResult is OptionError){
            Toast.makeText(context,"导入书源${optionResult.message}",Toast.LENGTH_SHORT).show()
        }
    }
}
