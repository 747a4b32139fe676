/*
 * Offline dictionary entry identified by its file MD5, with a path under FileConfig.filesDir, a
 * sort order, an in-use flag and a sync Operate.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig

/**
 * 离线字典
 */
const val TABLE_NAME_DICTIONARY = "dictionary"

data class Dictionary(
    var fileMD5: String,
    var filePath: String,
    var dictionaryName: String,
    var sort: Int=0,
    var use: Boolean = true,
    var operate: Operate) {

    val relativeBasePath
        get() = FileConfig.filesDir + filePath

    val absoluteBasePath
        get() = "file://$relativeBasePath"

    companion object {
        const val onlineDictionaryMD5 = "onlineDictionary"
        /**
         * Fixed "online translation" entry: the constant stands in the MD5 slot, the path is
         * empty, and it carries a CREATE operation.
         */
        val onlineDictionary = Dictionary(
            onlineDictionaryMD5, "",
            "在线翻译",0, true, Operate(
            type = OperateType.CREATE,
        )
        )
    }
}
