// Stand-in for the RSS parser library com.prof.rssparser (not served): the feed model it returns.
package com.prof.rssparser

data class Channel(
    val title: String?,
    val link: String?,
    val description: String?,
    val image: Image?,
    val lastBuildDate: String?,
    val updatePeriod: String?,
    val articles: List<Article>,
    val itunesChannelData: Any?,
)

data class Image(val title: String?, val url: String?, val link: String?, val description: String?)

data class Article(
    val guid: String?,
    val title: String?,
    val author: String?,
    val link: String?,
    val pubDate: String?,
    val description: String?,
    val content: String?,
    val image: String?,
) : java.io.Serializable
