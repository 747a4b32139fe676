package com.drabelix.reader.ui.menu.rss

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.drabelix.reader.R
import com.drabelix.reader.component.activity.BaseActivity
import com.prof.rssparser.Article

/**
 * Shows one RSS article, passed by ArticleListFragment as the Serializable extra "article": its
 * title, and its content (or, for feeds that carry only a summary, its description) as HTML.
 */
@Route(path = "/menu/rss/article")
class ArticleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rss_article)
        @Suppress("DEPRECATION")
        val article = intent.getSerializableExtra("article") as? Article ?: return finish()
        findViewById<TextView>(R.id.article_title)!!.text = article.title
        // Relative links and images in the article resolve against the article's own address.
        findViewById<WebView>(R.id.article_content)!!.loadDataWithBaseURL(
            article.link, article.content ?: article.description ?: "", "text/html", "utf-8", null
        )
    }
}
