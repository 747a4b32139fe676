/*
 * Handles the result of parsing an RSS channel, given the URL, main activity and dialog it was
 * built with. If the channel has at least one article, it saves an Rss row holding the
 * constructor's url and the current time, asks the activity's view model to reload all channels,
 * then shows a success toast. An empty channel only shows a failure toast. Both toasts go through
 * ThreadUtils.postMainThread rather than being shown directly.
 */
package com.drabelix.reader.ui.home

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Rss
import com.prof.rssparser.Channel

internal class AddRssChannelCallback(
    private val url: String,
    private val activity: MainActivity,
    private val dialog: MaterialDialog
) : (String, Channel) -> Unit {
    override fun invoke(rssUrl: String, rss: Channel) {
        if (rss.articles.isNotEmpty()) {
            BookDatabase.database
                .rssDao()
                .insertRss(Rss(url = url, time = System.currentTimeMillis()))
            activity.rssViewModel.getAllChannel()
            ThreadUtils.postMainThread {
                Toast.makeText(
                    dialog.context, R.string.add_rss_success, Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            ThreadUtils.postMainThread {
                Toast.makeText(
                    dialog.context, R.string.add_rss_fail, Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
