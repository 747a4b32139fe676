/*
 * Fetches RSS channels in one of two ways: the parser library loads the feed itself, or OkHttp
 * downloads the raw text and the parser parses it. Both paths deliver the result through a
 * callback. If the library fetch throws, or the OkHttp response body is missing or unreadable, the
 * callback receives a Channel with null fields and an empty article list.
 */
package com.drabelix.reader.parser.rss

import android.content.Context
import com.drabelix.reader.ReadApp
import com.prof.rssparser.Article
import com.prof.rssparser.Channel
import com.prof.rssparser.Parser
import okhttp3.OkHttpClient
import okhttp3.Request

object RssReader {
    val context: Context = ReadApp.app.baseContext
    var parser: Parser? = null
    /**
     * Each access builds a new Parser with a 24-hour cache expiry, unless parser has been
     * assigned.
     */
    private val rssParser: Parser
        get() = parser ?: Parser.Builder()
            .context(context)
            .cacheExpirationMillis(24L * 60L * 60L * 1000L) // 24hours
            .build()
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }

    suspend fun getChannelByUrl(url: String, channelCallBack: (String, Channel) -> Unit) {
        try {
            val channel: Channel = rssParser.getChannel(url)
            // The url is passed back with the channel so callers can tell which feed the result
            // belongs to.
            channelCallBack.invoke(url, channel)
        } catch (ex: Exception) {
            ex.printStackTrace()
            val channel: Channel = Channel(null, null, null, null, null, null, ArrayList<Article>(), null)
            channelCallBack.invoke(url, channel)
        }

    }

    suspend fun getChannelByUrlAndParseRawData(url: String, channelCallBack: (Channel) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .build()
        // execute() blocks the calling thread until the response arrives.
        val okHttpResponse = okHttpClient.newCall(request).execute()
        val data: String? = runCatching { okHttpResponse.body?.string() }.getOrNull()
        if (data == null) {
            val channel: Channel = Channel(null, null, null, null, null, null, ArrayList<Article>(), null)
            channelCallBack.invoke(channel)
        } else {
            val channel: Channel = rssParser.parse(data)
            channelCallBack.invoke(channel)
        }
    }
}
