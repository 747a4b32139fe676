/*
 * Fetches the RSS channel at url and passes the result to AddRssChannelCallback.
 */
package com.drabelix.reader.ui.home

import com.afollestad.materialdialogs.MaterialDialog
import com.drabelix.reader.parser.rss.RssReader

internal suspend fun addRss(
    url: String,
    activity: MainActivity,
    dialog: MaterialDialog
) {
    RssReader.getChannelByUrl(url, AddRssChannelCallback(url, activity, dialog))
}
