/*
 * Applies the outcome of importing an online novel as a Book. Success replaces the activity view
 * model's book with the returned data. An error only shows a long toast and leaves the current
 * book as it was.
 */
package com.drabelix.reader.ui.core

import android.widget.Toast
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.db.model.Book
import kotlin.jvm.internal.Lambda

internal class OnlineNovelImportResult(
    private val activity: OnlineReadActivity
): Lambda<Unit>(1), Function1<OptionResult<Book>, Unit> {
    override fun invoke(optionResult: OptionResult<Book>) {
        when (optionResult) {
            is OptionSuccess -> activity.onlineViewModel.book = optionResult.data
            is OptionError -> {
                Toast.makeText(
                    activity,
                    "导入失败",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
