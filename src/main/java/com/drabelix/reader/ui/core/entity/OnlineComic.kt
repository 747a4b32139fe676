/*
 * Describes an online comic whose string id yields a key with prefix "online-" and a folder under
 * FileConfig.onlineDir plus "comic/".
 */
package com.drabelix.reader.ui.core.entity

import com.drabelix.reader.config.FileConfig

data class OnlineComic(
    val id: String,
    val title: String,
    val author: String,
    val type: String,
    val describe: String,
    val cover: String,
    val updateTime: String,
    var chapterList: List<OnlineChapter> = emptyList()
) {
    fun getMD5(): String {
        return "$PREFIX$id"
    }

    fun getRootDir(): String {
        // For example, id "a1" gives onlineDir + "comic/a1/".
        return FileConfig.onlineDir + "comic/" + id + "/"
    }

    companion object {
        const val PREFIX = "online-"
    }
}
