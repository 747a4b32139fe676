package com.drabelix.reader.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands a file of the app to another app through the system share sheet. The file is passed as a
 * content URI of the app's FileProvider (authority "<package>.fileprovider", res/xml/share_paths.xml).
 */
object Share {

    fun share(context: Context, path: String, mimeType: MimeUtils.MimeType) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType.mime)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(
            Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
