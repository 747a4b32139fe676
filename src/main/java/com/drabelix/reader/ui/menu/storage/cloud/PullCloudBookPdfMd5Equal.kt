/*
 * Lambda that treats two Pdf records as the same when their bookMD5 fields are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Pdf

@JvmSynthetic
val pullCloudBookPdfMd5Equal = { old: Pdf, new: Pdf ->
    old.bookMD5 == new.bookMD5
}
