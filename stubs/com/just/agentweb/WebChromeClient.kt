// Stand-in for AgentWeb's WebChromeClient base (com.just.agentweb is not served): the framework
// chrome client's default handling, open for the app's clients to extend.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()
