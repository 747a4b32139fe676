/*
 * Sync record for a path under FileConfig.filesDir, typed as file or directory, with an optional
 * content MD5.
 */
package com.drabelix.reader.db.model

import com.drabelix.base.sync.Operate
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.util.Md5Utils
import java.io.File

/**
 *数据同步文件
 */
const val TABLE_NAME_FILE_SYNC = "file_sync"

data class FileSync(
    var filePath: String,
    var fileMD5: String? = null,
    var type: FileType = FileType.FILE,
    var operate: Operate
) {

    /**
     * For FILE, hashes the file on disk at construction, so the file should already exist. DIR
     * gets a null MD5.
     */
    constructor(filePath: String, type: FileType = FileType.FILE, operate: Operate) : this(
        filePath,
        if (type == FileType.FILE)
            Md5Utils.getMd5String(File(FileConfig.filesDir + filePath))
        else null,
        type,
        operate
    )

    /**
     * Uses java.io.File, so a missing file returns 0.
     */
    fun getFileLastModified(): Long {
        return File(FileConfig.filesDir + filePath).lastModified()
    }
}
