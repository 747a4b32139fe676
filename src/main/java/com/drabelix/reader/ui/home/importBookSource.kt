package com.drabelix.reader.ui.home

import android.net.Uri
import android.widget.Toast
import java.io.InputStreamReader

/**
 * Reads a book-source file chosen by the user as UTF-8 text and hands the whole JSON to the import
 * view model. The callback reports the outcome.
 */
suspend fun importBookSource(
    context: MainActivity,
    activity: MainActivity,
    uri: Uri
) {
    Toast.makeText(context,"后台导入中，请勿退出应用",Toast.LENGTH_SHORT).show()
    // If the resolver returns null, nothing is imported and no further message follows the first
    // toast.
    val inputStream = activity.contentResolver.openInputStream(uri)
    // use closes the stream once the text has been read into memory.
    inputStream?.use { stream ->
        val inputStreamReader = InputStreamReader(
            stream,
            Charsets.UTF_8
        )
        val json = inputStreamReader.readText()
        activity.importBookSourceViewModel.importSource(json, ImportBookSourceCallback(context))
    }
}
