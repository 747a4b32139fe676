package com.drabelix.reader.ui.menu.rss

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Rss
import com.drabelix.reader.parser.rss.RssReader
import com.prof.rssparser.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RssViewModel: ViewModel() {
    private val _rssChannelMap = MutableLiveData<MutableMap<String, Channel>>()

    private var rssList = mutableListOf<Rss>()

    var url2TimeMap = mapOf<String, Long>()

    var channel2RssMap = mutableMapOf<Channel, Rss>()

    val rssChannelMap: LiveData<MutableMap<String, Channel>> get() = _rssChannelMap

    fun getAllChannel() {
        viewModelScope.launch(Dispatchers.IO) {
            rssList = BookDatabase.getDatabase().rssDao().getRssList().toMutableList()
            // This is built before any refresh starts, so the sort in refreshChannelByRss can see
            // every stored time.
            url2TimeMap = rssList.associate { it.url to it.time }
            rssList.forEach { rss ->
                refreshChannelByRss(rss)
            }
        }
    }

    fun deleteRssByChannel(channel: Channel) {
        viewModelScope.launch(Dispatchers.IO) {
            synchronized(this@RssViewModel) { channel2RssMap[channel] }?.let { rss ->
                BookDatabase.getDatabase().rssDao().deleteRss(rss)
                // A copy without the feed is posted so observers see the removal.
                postChannelMap { remove(rss.url) }
            }
        }
    }

    private fun refreshChannelByRss(rss: Rss) {
        viewModelScope.launch(Dispatchers.IO) {
            RssReader.getChannelByUrl(url = rss.url) { rssUrl, channel ->
                if (channel.articles.isEmpty()) return@getChannelByUrl
                // Channels are ordered by the time stored with their feed
                postChannelMap { this[rssUrl] = channel
                    channel2RssMap[channel] = rss
                }
            }
        }
    }

    /**
     * Feeds load concurrently, and a posted value is not yet visible through [_rssChannelMap]'s
     * value, so each change starts from the last map posted, one change at a time.
     */
    private var postedChannelMap = mutableMapOf<String, Channel>()

    private fun postChannelMap(change: MutableMap<String, Channel>.() -> Unit) = synchronized(this) {
        postedChannelMap = postedChannelMap.toMutableMap().apply(change).toList().sortedBy {
                    // Sorts feeds by ascending stored time, and toMap keeps that order. A URL with
                    // no stored time counts as 0 and comes first. For example, times 300 and 100
                    // put the 100 feed first.
                    url2TimeMap[it.first] ?: 0L
                }.toMap().toMutableMap()
        _rssChannelMap.postValue(postedChannelMap)
    }

    fun fetchForUrlAndParseRawData(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            RssReader.getChannelByUrlAndParseRawData(url = url) { channel->
                if (channel.articles.isEmpty()) return@getChannelByUrlAndParseRawData
                // No Rss is recorded here, so deleteRssByChannel ignores this channel. The new
                // entry has no stored time, so it counts as 0 in the sort.
                postChannelMap { this[url] = channel }
            }
        }
    }
}
