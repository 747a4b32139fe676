/*
 * Integer codes that pick a sync backend; SyncViewModel dispatches on them, and any other code,
 * including NONE, starts nothing.
 */
package com.drabelix.reader.sync.syncBase

object SyncUtils : BaseSync() {
    /**
     * WebDav
     */
    const val WEB_DAV: Int = 0

    /**
     * aWS S3
     */
    const val AWS_S3: Int = 1

    /**
     * 百度
     */
    const val BAI_DU: Int = 2

    /**
     * 没有使用
     */
    const val NONE: Int = -1
}
