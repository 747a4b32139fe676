/*
 * Treats two Md records as the same book when their bookMD5 values match.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Md

private object PullCloudBookMdMatcher : (Md, Md) -> Boolean {
    override fun invoke(old: Md, new: Md): Boolean {
        return old.bookMD5 == new.bookMD5
    }
}
