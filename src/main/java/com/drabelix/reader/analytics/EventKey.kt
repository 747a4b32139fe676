/*
 * Holds analytics event names; PAPER_DOWNLOAD is its only entry.
 */
package com.drabelix.reader.analytics

// 定义所有统计分析的事件常量
object EventKey {
    const val PAPER_DOWNLOAD = "paper_download"
}
