/*
 * Download callback whose progress ceiling is set per instance instead of fixed.
 */
package com.drabelix.reader.sync.syncBaidu.download

/**
 *
 * 对外开放，失败，成功，取消
 *
 */
open class ProgressDownloadCallback(
    private val _maxProgress: Long,
) : DownloadCallback {

    /**
     * Negative values clamp to zero, e.g. -5 becomes 0.
     */
    override val maxProgress: Long
        get() = if (_maxProgress < 0) 0 else _maxProgress
}
