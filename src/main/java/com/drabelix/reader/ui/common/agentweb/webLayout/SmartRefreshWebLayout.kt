/*
 * Places a given WebView inside a SpringView with turn-page header and footer views, so that
 * pulling down calls the supplied refresh lambda and pulling up calls the load-more lambda. Each
 * lambda receives the SpringView so the caller can act on it. getLayout returns the container to
 * attach to the screen, and getWebView returns the wrapped view, as IWebLayout requires.
 */
package com.drabelix.reader.ui.common.agentweb.webLayout

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

import com.just.agentweb.IWebLayout
import com.liaoinstan.springview.container.footer.TurnPageFooter
import com.liaoinstan.springview.container.header.TurnPageHeader
import com.liaoinstan.springview.widget.SpringView

class SmartRefreshWebLayout(
        val context: Context,
        private val webView: WebView,
        private val onRefreshListener: (SpringView) -> Unit,
        private val onLoadMoreListener: (SpringView) -> Unit,
        private val enableFastAnimation: Boolean = true // 是否启用快速动画
) : IWebLayout<WebView, ViewGroup> {

    private var springView: SpringView = SpringView(context)


    init {
        springView.addView(webView)
        // The same web view is both added as a child and registered as the content view that moves
        // when the header and footer are pulled.
        springView.setContentView(webView)
        springView.setHeader(TurnPageHeader(springView.context))
        springView.setFooter(TurnPageFooter(springView.context))

        // 优化滑动速度
        if (enableFastAnimation) {
            // If setting the move time throws, the exception is dropped and SpringView keeps its
            // default timing.
            try {
                // 设置更快的滑动时间
                springView.setMoveTime(200)
            } catch (e: Exception) {

            }
        }

        // Each gesture calls the matching constructor lambda with this SpringView.
        springView.setListener(object : SpringView.OnFreshListener {
            override fun onRefresh() {
                onRefreshListener(springView)
            }

            override fun onLoadmore() {
                onLoadMoreListener(springView)
            }
        })
    }


    override fun getLayout(): ViewGroup {
        return springView
    }

    override fun getWebView(): WebView {
        return webView
    }
}
