// Stand-in for AgentWeb's IWebLayout (com.just.agentweb is not served): a layout that holds the
// web view AgentWeb puts into its parent.
package com.just.agentweb

import android.view.ViewGroup
import android.webkit.WebView

interface IWebLayout<T : WebView, V : ViewGroup> {
    fun getLayout(): V
    fun getWebView(): T?
}
