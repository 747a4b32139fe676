/*
 * Lambda that treats two Epub records as the same when their bookMD5 fields are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Epub

@JvmSynthetic
val pullCloudBookEpubMd5Equal = { old: Epub, new: Epub ->
    old.bookMD5 == new.bookMD5
}
