/*
 * Groups the listener interfaces that report web view events to hosts. The JavaScript bridge calls
 * the log, image, span, text-size, visibility, href, HTML, page-turn, selection and blob
 * listeners, and the web view client calls the URL-loading and page-state ones. Callback itself
 * holds no state and serves only as a namespace for these interfaces.
 */
package com.drabelix.reader.ui.common.agentweb

import android.graphics.Bitmap
import android.view.MotionEvent
import android.webkit.WebView

import java.io.IOException

class Callback {
    interface JsLogListener {
        fun d(message: String?)
    }

    interface OnClickImageTagListener {
        fun onClick(attribute: String, path: String, x: Int, y: Int)
    }

    interface TextReadListener {
        fun pSize(size: Int)
    }

    interface VisibilityIdListener {
        fun id(id: String?)
    }

    interface OnCurrentSpanListener {
        fun span(spanName: String?, left: Int, top: Int, right: Int, bottom: Int)
    }

    interface OnScrollChangeListener {
        fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    interface OnTouchEventListener {
        fun scrollTop(ev: MotionEvent)
        fun scrollBottom(ev: MotionEvent)
        fun scrollLeft(ev: MotionEvent)
        fun scrollRight(ev: MotionEvent)
        fun onClick(ev: MotionEvent)
    }

    interface UrlLoadingCallBack {
        /**
         * Return true to stop the web view from loading the url; the newer
         * shouldOverrideUrlLoading overload honors this, while the deprecated one ignores the
         * value.
         */
        fun onUrlLoading(url: String): Boolean
    }

    interface PageStateListener {
        fun onPageFinished(view: WebView?, url: String?)
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    }

    interface ActionSelectListener {
        /**
         * AgentWebInterface.callback fills these slots with its title, value and parentText
         * arguments, in that order.
         */
        fun onClick(title: String?, parentText: String?, selectText: String?)
    }

    interface GoHrefListener {
        @Throws(IOException::class)
        fun href(href: String?, left: Int, top: Int, right: Int, bottom: Int)
    }

    interface TextPastListener {
        /**
         * The implementer is handed a consumer and delivers the text by invoking it, which lets
         * the text arrive later rather than as a return value.
         */
        fun paste(text: (String) -> Unit)
    }

    interface TurnPageListener {
        fun turnPrev()
        fun turnNext()
    }

    interface WebViewImgClickListener {
        fun cLick(
            view: WebView,
            hitTestResult: WebView.HitTestResult,
            downX: Float,
            downY: Float
        )
    }

    interface GetHtmlListener {
        fun html(html: String?)
    }

    interface ActionModeListener {
        fun start()
        fun destroy()
    }

    interface ActionModeToolUseListener {
        fun tool(title: String?)
    }

    interface TextCopiedListener {
        fun text(text: String?)
    }

    interface TextDictListener {
        fun text(text: String?)
    }

    interface GetBase64FromBlobDataListener {
        fun getBase64(base64data: String?)
    }


}
