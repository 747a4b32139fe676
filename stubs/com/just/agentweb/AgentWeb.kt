// Stand-in for AgentWeb (com.just.agentweb is not served): a builder that puts a real
// android.webkit.WebView (the given one, or a new one) into the given parent, with the given
// clients, and loads a URL into it.
package com.just.agentweb

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(builder: Builder) {

    val webCreator: WebCreator
    val agentWebSettings: AgentWebSettings
    val jsInterfaceHolder: JsInterfaceHolder
    val urlLoader: UrlLoader
    val webLayout: IWebLayout<*, *>?

    init {
        val webView = builder.webLayout?.getWebView() ?: builder.webView ?: WebView(builder.activity)
        webView.webViewClient = builder.webViewClient ?: android.webkit.WebViewClient()
        builder.webChromeClient?.let { webView.webChromeClient = it }
        webLayout = builder.webLayout
        // The web view (or the layout around it) fills a frame, which goes into the parent; the
        // frame also holds the indicator, a thin bar shown while a page loads.
        val frame = FrameLayout(builder.activity)
        val content: android.view.View = builder.webLayout?.getLayout() ?: webView
        (content.parent as? ViewGroup)?.removeView(content)
        frame.addView(content, FrameLayout.LayoutParams(-1, -1))
        // A given chrome client is kept as it is; without one, the indicator follows the progress.
        if (builder.indicator && builder.webChromeClient == null) {
            val bar = ProgressBar(builder.activity, null, android.R.attr.progressBarStyleHorizontal)
            frame.addView(bar, FrameLayout.LayoutParams(-1, 6))
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    bar.progress = newProgress
                    bar.visibility = if (newProgress >= 100) android.view.View.GONE else android.view.View.VISIBLE
                }
            }
        }
        builder.parent.addView(frame, builder.layoutParams ?: ViewGroup.LayoutParams(-1, -1))
        webCreator = WebCreator(webView)
        agentWebSettings = AgentWebSettings(webView.settings)
        jsInterfaceHolder = JsInterfaceHolder(webView)
        urlLoader = UrlLoader(webView)
    }

    fun go(url: String?): AgentWeb {
        if (!url.isNullOrEmpty()) webCreator.webView.loadUrl(url)
        return this
    }

    class WebCreator(val webView: WebView)

    class AgentWebSettings(val webSettings: WebSettings)

    class JsInterfaceHolder(private val webView: WebView) {
        fun addJavaObject(name: String, any: Any): JsInterfaceHolder {
            webView.addJavascriptInterface(any, name)
            return this
        }
    }

    class UrlLoader(private val webView: WebView) {
        fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }

        fun loadUrl(url: String) = webView.loadUrl(url)

        fun reload() = webView.reload()
    }

    class Builder internal constructor(internal val activity: Activity) {
        internal lateinit var parent: ViewGroup
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var indicator = false
        internal var webView: WebView? = null
        internal var webChromeClient: WebChromeClient? = null
        internal var webViewClient: android.webkit.WebViewClient? = null
        internal var webLayout: IWebLayout<*, *>? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): Builder {
            this.parent = parent
            this.layoutParams = layoutParams
            return this
        }

        fun useDefaultIndicator(): Builder = apply { indicator = true }

        fun closeIndicator(): Builder = apply { indicator = false }

        fun setWebView(webView: WebView?): Builder = apply { this.webView = webView }

        fun setWebChromeClient(client: WebChromeClient?): Builder = apply { webChromeClient = client }

        fun setWebViewClient(client: android.webkit.WebViewClient?): Builder = apply { webViewClient = client }

        fun setWebLayout(webLayout: IWebLayout<*, *>?): Builder = apply { this.webLayout = webLayout }

        fun createAgentWeb(): PreAgentWeb = PreAgentWeb(this)
    }

    class PreAgentWeb internal constructor(private val builder: Builder) {
        private var agentWeb: AgentWeb? = null

        fun ready(): PreAgentWeb {
            if (agentWeb == null) agentWeb = AgentWeb(builder)
            return this
        }

        fun go(url: String?): AgentWeb = ready().agentWeb!!.go(url)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)
    }
}
