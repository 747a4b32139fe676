package com.drabelix.reader.ui.common.agentweb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Chrome client for pages that upload files: a page's file input opens the system picker from
 * [activity], and the activity hands the result back through [onActivityResultFileChooser].
 */
class CommonChromeClient(
    private val context: Context,
    private val activity: Activity
) : WebChromeClient() {

    companion object {
        const val REQUEST_CODE_FILE_CHOOSER = 10101
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // A picker still open is answered with nothing before the new one starts.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        val intent = fileChooserParams?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        return try {
            activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER)
            true
        } catch (e: Exception) {
            this.filePathCallback = null
            false
        }
    }

    fun onActivityResultFileChooser(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) return
        val callback = filePathCallback ?: return
        filePathCallback = null
        callback.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
    }
}
