/*
 * Receives calls from page JavaScript once registered as a JavaScript interface, and forwards each
 * call to the matching listener field the host has set. Every bridge method checks its listener
 * first, so a call that arrives before a listener is assigned, or after it is set back to null, is
 * silently dropped. WebView runs these methods on its own background thread rather than the main
 * thread, so listeners that touch views must switch threads themselves.
 */
package com.drabelix.reader.ui.common.agentweb

import android.webkit.JavascriptInterface

import java.io.IOException

class AgentWebInterface {

    private val TAG = "AgentWebInterface"
    var onClickImageTagListener: Callback.OnClickImageTagListener? = null
    var actionSelectListener: Callback.ActionSelectListener? = null
    var goHrefListener: Callback.GoHrefListener? = null
    var textReadListener: Callback.TextReadListener? = null
    var visibilityIdListener: Callback.VisibilityIdListener? = null
    var onCurrentSpanListener: Callback.OnCurrentSpanListener? = null
    var turnPageListener: Callback.TurnPageListener? = null
    var jsLogListener: Callback.JsLogListener? = null
    var getHtmlListener: Callback.GetHtmlListener? = null
    var getBase64FromBlobDataListener: Callback.GetBase64FromBlobDataListener? = null


    @JavascriptInterface
    fun callback(parentText: String?, value: String?, title: String?) {
        actionSelectListener?.let {
            it.onClick(title, value, parentText)
        }
    }

    @JavascriptInterface
    fun imgClick(attribute: String, path: String, x: Int, y: Int) {
        // Coordinates are handed over exactly as the script reports them, with no conversion.
        onClickImageTagListener?.let {
            it.onClick(attribute, path, x, y)

        }
    }


    @JavascriptInterface
    fun currentSpan(spanName: String, left: Int, top: Int, right: Int, bottom: Int) {
        onCurrentSpanListener?.let {
            it.span(spanName, left, top, right, bottom)
        }
    }

    @JavascriptInterface
    fun getHtml(html: String?) {
        getHtmlListener?.let {
            it.html(html)
        }
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun goHref(href: String?, left: Int, top: Int, right: Int, bottom: Int) {
        goHrefListener?.let {
            it.href(href, left, top, right, bottom)
        }
    }

    @JavascriptInterface
    fun pSize(size: String) {
        textReadListener?.let {
            // The page sends the size as text; a value that is not a plain integer makes toInt
            // throw NumberFormatException.
            it.pSize(size.toInt())
        }
    }

    @JavascriptInterface
    fun visibilityId(id: String?) {
        visibilityIdListener?.let {
            it.id(id)
        }
    }

    @JavascriptInterface
    fun getBase64FromBlobData(base64data: String?) {
        getBase64FromBlobDataListener?.let {
            it.getBase64(base64data)
        }
    }

    @JavascriptInterface
    fun log(message: String?) {
        jsLogListener?.let {
            it.d(message)
        }
    }


    @JavascriptInterface
    fun turnPrevPage() {
        turnPageListener?.let {
            it.turnPrev()
        }
    }

    @JavascriptInterface
    fun turnNextPage() {
        turnPageListener?.let {
            it.turnNext()
        }
    }

}
