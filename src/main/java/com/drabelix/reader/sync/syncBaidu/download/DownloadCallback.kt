/*
 * Listener for download outcomes; every callback defaults to a no-op, so an implementer overrides
 * only the events it needs.
 */
package com.drabelix.reader.sync.syncBaidu.download

/**
 *
 * 对外开放，失败，成功，取消
 *
 */
interface DownloadCallback {
    /*** 最大进度(百分比) */
    val maxProgress: Long
        get() = 100

    fun onSucceed(remotePath: String, fileName: String, localPath: String) = Unit

    /**
     * Only the paths and errorCode are required; msg, extraCode and extraInfo have defaults for
     * callers without extra details.
     */
    fun onFail(
        remotePath: String,
        fileName: String,
        localPath: String,
        errorCode: Int,
        msg: String = "",
        extraCode: Int = 0,
        extraInfo: String = ""
    ) = Unit

    fun onCancel(remotePath: String, fileName: String, localPath: String) = Unit

    fun onProgress(
        remotePath: String,
        fileName: String,
        localPath: String,
        progress: Long,
        currentSize: Long,
        totalSize: Long
    ) = Unit
}
