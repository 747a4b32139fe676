/*
 * Extends the AgentWeb library's WebViewClient so a host can observe page loads and intercept
 * navigation through two optional callbacks set by the setters. Page start and finish are
 * forwarded to the PageStateListener, and both shouldOverrideUrlLoading overloads consult the
 * UrlLoadingCallBack. Each setter replaces the previous callback, and neither setter can clear it.
 */
package com.drabelix.reader.ui.common.agentweb

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.just.agentweb.WebViewClient

open class CommonViewClient : WebViewClient() {
    companion object {
        const val tag = "ReaderViewClient"
    }

    private var urlLoadingCallBack: Callback.UrlLoadingCallBack? = null
    private var pageStateListener: Callback.PageStateListener? = null

    /**
     * The listener is told before the default start handling runs, whereas onPageFinished lets
     * super run first.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        pageStateListener?.let {
            it.onPageStarted(view, url, favicon)
        }
        super.onPageStarted(view, url, favicon)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        // Without a callback the load is blocked; otherwise the callback is notified and the default handling decides
        if (urlLoadingCallBack?.onUrlLoading(url) == null) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        // Blocks the load only when the callback returns true; with no callback this overload
        // defers to super, unlike the deprecated one, which blocks.
        return urlLoadingCallBack?.let {
            val url = request.url.toString()
            it.onUrlLoading(url)
        } == true || super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageStateListener?.let {
            it.onPageFinished(view, url)
        }
    }

    fun setUrlLoadingCallBack(urlLoadingCallBack: Callback.UrlLoadingCallBack) {
        this.urlLoadingCallBack = urlLoadingCallBack
    }

    fun setPageStateListener(pageStateListener: Callback.PageStateListener) {
        this.pageStateListener = pageStateListener
    }
}
