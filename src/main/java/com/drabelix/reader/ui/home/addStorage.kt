/*
 * Saves a storage URL with the current time, then has the activity's view model reload every
 * storage entry, and finally posts a success toast on the dialog's context.
 */
package com.drabelix.reader.ui.home

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Storage

internal suspend fun addStorage(
    url: String,
    activity: MainActivity,
    dialog: MaterialDialog
) {
    BookDatabase.database
        .storageDao()
        .insertStorage(Storage(url = url, time = System.currentTimeMillis()))
    // The reload runs only after the insert has returned, so the new row is part of the list.
    activity.storageViewModel.getAllStorage()
    ThreadUtils.postMainThread {
        Toast.makeText(
            dialog.context, R.string.add_storage_success, Toast.LENGTH_SHORT
        ).show()
    }
}
