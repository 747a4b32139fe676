/*
 * Treats two Online records as the same book whenever their bookMD5 values are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Online

private object PullCloudBookOnlineMatcher : (Online, Online) -> Boolean {
    override fun invoke(old: Online, new: Online): Boolean {
        return old.bookMD5 == new.bookMD5
    }
}
