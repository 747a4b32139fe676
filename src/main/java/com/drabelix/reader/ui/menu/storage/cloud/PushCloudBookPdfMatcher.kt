/*
 * Treats two Pdf records as the same book when their bookMD5 values match.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Pdf

private object PushCloudBookPdfMatcher : (Pdf, Pdf) -> Boolean {
    override fun invoke(old: Pdf, new: Pdf): Boolean {
        return old.bookMD5 == new.bookMD5
    }
}
