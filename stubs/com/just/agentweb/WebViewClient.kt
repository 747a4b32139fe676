// Stand-in for AgentWeb's WebViewClient base (com.just.agentweb is not served): the framework
// client's default handling, open for the app's clients to extend.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
