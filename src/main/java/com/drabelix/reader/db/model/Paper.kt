/*
 * A downloadable paper entry whose download state is tracked apart from its identity.
 */
package com.drabelix.reader.db.model

import com.drabelix.reader.config.Preferences
import com.drabelix.reader.http.download.DownloadNone
import com.drabelix.reader.http.download.DownloadState

data class Paper(
    val md5: String,
    val groupName: String,
    val title: String,
    val path: String,
    val isVip: Boolean = false,
    val available: Boolean = true
) {
    /**
     * Outside the constructor, so equality and copy ignore it.
     */
    var downloadState: DownloadState = DownloadNone
    /**
     * Rebuilt on each read, e.g. path a.pdf gives serverFilesUrl/a.pdf.
     */
    val downloadUrl: String get() = Preferences.serverFilesUrl + "/" + path
}
