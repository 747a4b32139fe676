// Stand-in for the RSS parser library com.prof.rssparser (not served): fetches a feed with OkHttp and
// parses RSS 2.0 or Atom with jsoup's XML parser, keeping fetched channels for the cache time.
package com.prof.rssparser

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.io.IOException

class Parser private constructor(private val cacheExpirationMillis: Long) {

    private val cache = HashMap<String, Pair<Long, Channel>>()

    suspend fun getChannel(url: String): Channel {
        cache[url]?.let { (time, channel) -> if (System.currentTimeMillis() - time < cacheExpirationMillis) return channel }
        val body = withContext(Dispatchers.IO) {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                response.body!!.string()
            }
        }
        return parse(body).also { cache[url] = System.currentTimeMillis() to it }
    }

    suspend fun parse(rawRssFeed: String): Channel = withContext(Dispatchers.Default) {
        val doc = Jsoup.parse(rawRssFeed, "", org.jsoup.parser.Parser.xmlParser())
        val channel = doc.selectFirst("channel") ?: doc.selectFirst("feed") ?: throw IOException("Not an RSS or Atom feed")
        // RSS 1.0 (RDF) puts its items beside <channel>, not inside it.
        val items = doc.select("item").ifEmpty { channel.select("entry") }
        Channel(
            title = channel.child("title"),
            link = channel.child("link")?.ifEmpty { null } ?: channel.children().firstOrNull { it.tagName() == "link" }?.attr("href"),
            description = channel.child("description") ?: channel.child("subtitle"),
            image = channel.children().firstOrNull { it.tagName() == "image" }?.let {
                Image(it.child("title"), it.child("url"), it.child("link"), it.child("description"))
            },
            lastBuildDate = channel.child("lastBuildDate") ?: channel.child("updated"),
            updatePeriod = channel.child("sy:updatePeriod"),
            articles = items.map { item ->
                Article(
                    guid = item.child("guid") ?: item.child("id"),
                    title = item.child("title"),
                    author = item.child("author") ?: item.child("dc:creator") ?: item.selectFirst("author > name")?.text(),
                    link = item.child("link")?.ifEmpty { null } ?: item.children().firstOrNull { it.tagName() == "link" }?.attr("href"),
                    pubDate = item.child("pubDate") ?: item.child("published") ?: item.child("updated"),
                    description = item.child("description") ?: item.child("summary"),
                    content = item.child("content:encoded") ?: item.child("content"),
                    image = item.children().firstOrNull { it.tagName() == "enclosure" && it.attr("type").startsWith("image") }?.attr("url")
                        ?: item.children().firstOrNull { it.tagName() == "media:content" || it.tagName() == "media:thumbnail" }?.attr("url"),
                )
            },
            itunesChannelData = null,
        )
    }

    private fun Element.child(tag: String): String? = children().firstOrNull { it.tagName() == tag }?.text()

    class Builder {
        private var cacheExpirationMillis = 0L

        fun context(context: Context) = this

        fun cacheExpirationMillis(millis: Long) = apply { cacheExpirationMillis = millis }

        fun build() = Parser(cacheExpirationMillis)
    }

    private companion object {
        val client = OkHttpClient()
    }
}
