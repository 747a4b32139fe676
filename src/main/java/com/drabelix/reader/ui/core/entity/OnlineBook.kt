/*
 * Describes an online novel whose integer id yields a key with prefix "online-" and a folder under
 * FileConfig.onlineDir plus "novel/".
 */
package com.drabelix.reader.ui.core.entity

import com.drabelix.reader.config.FileConfig

data class OnlineBook(
    val id: Int,
    val title: String,
    val author: String,
    val type: String,
    val describe: String,
    val cover: String,
    val updateTime: Long,
    var chapterList: List<OnlineChapter> = emptyList()
) {
    fun getMD5(): String {
        // For example, id 42 gives "online-42".
        return "$PREFIX$id"
    }

    fun getRootDir(): String {
        return FileConfig.onlineDir + "novel/" + id + "/"
    }

    companion object {
        const val PREFIX = "online-"
    }
}
