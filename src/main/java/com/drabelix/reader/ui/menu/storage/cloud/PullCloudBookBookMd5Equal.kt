/*
 * Lambda that treats two Book records as the same when their MD5 fields are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.Book

@JvmSynthetic
val pullCloudBookBookMd5Equal = { old: Book, new: Book ->
    old.MD5 == new.MD5
}
