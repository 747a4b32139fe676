/*
 * Lambda that treats two FileSync records as the same when their fileMD5 fields are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.FileSync

@JvmSynthetic
val pullCloudBookFileSyncMd5Equal = { old: FileSync, new: FileSync ->
    old.fileMD5 == new.fileMD5
}
