/*
 * Treats two Epub records as the same book when their bookMD5 values match.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Epub

private object PushCloudBookEpubMatcher : (Epub, Epub) -> Boolean {
    override fun invoke(old: Epub, new: Epub): Boolean {
        return old.bookMD5 == new.bookMD5
    }
}
