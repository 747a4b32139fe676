/*
 * Treats two FileSync records as the same file when their fileMD5 values are equal.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.reader.db.model.FileSync

private object PushCloudBookFileMatcher : (FileSync, FileSync) -> Boolean {
    override fun invoke(old: FileSync, new: FileSync): Boolean {
        return old.fileMD5 == new.fileMD5
    }
}
