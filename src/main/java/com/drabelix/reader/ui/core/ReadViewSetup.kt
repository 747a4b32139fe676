/*
 * Builds the AgentWeb reader inside the book viewer and loads the first page. The table tool is
 * always initialised first. If the spine is empty, setup stops there and no web view is attached.
 * Otherwise the activity's web view, client and refresh layout are wired in and the settings are
 * applied. The activity's interface object is exposed to page scripts as "android", and the
 * instance is stored on the activity before loadNextHtml(false) is called.
 */
package com.drabelix.reader.ui.core

import android.graphics.Color
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import nl.siegmann.epublib.domain.Book

class ReadViewSetup(
    private val activity: EpubReadActivity,
    private val book: Book
) {
    fun setUp() {
        activity.initTableTool()
        if (book.spine.isEmpty() || book.spine.spineReferences.isEmpty()) {
            return
        }
        val agentWeb = AgentWeb.with(activity)
            .setAgentWebParent(
                activity.binding.bookViewer, LinearLayout.LayoutParams(-1, -1)
            )
            .closeIndicator()
            .setWebView(activity.commonWebView)
            .setWebViewClient(activity.webViewClient)
            .setWebLayout(activity.getSmartRefreshWebLayout())
            .setWebChromeClient(WebChromeClient())
            .createAgentWeb().ready().go(null)
        // File access is enabled, but pages loaded from file URLs cannot read other files or
        // origins. Text zoom comes from the activity constant and the default font size from the
        // stored book settings.
        agentWeb.agentWebSettings.webSettings.apply {
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptEnabled = true
            domStorageEnabled = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            loadsImagesAutomatically = true
            textZoom = EpubReadActivity.TEXT_ZOOM_SIZE
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            setSupportMultipleWindows(false)
            saveFormData = true
            defaultFontSize = activity.epubViewModel.epub.fontSize
        }
        // Page scripts reach the activity's interface object under the name "android".
        agentWeb.jsInterfaceHolder.addJavaObject("android", activity.agentWebInterface)
        // The web view and its grandparent view are both made fully transparent, so the viewer
        // background shows through.
        agentWeb.webCreator.webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        (agentWeb.webCreator.webView.parent.parent as View).setBackgroundColor(
            Color.argb(
                0, 0, 0, 0
            )
        )
        activity.agentWeb = agentWeb
        activity.loadNextHtml(false)
    }

}
