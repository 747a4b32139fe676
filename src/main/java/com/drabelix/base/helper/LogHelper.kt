/*
 * Collects tag strings naming log topics and routes every level method to printLog, which writes
 * "tag ==> message" to standard output. There is no level filtering, and nothing is sent to a
 * platform logger.
 */
package com.drabelix.base.helper

object LogHelper {
    /**
     * Each constant is a Chinese label, meant to be passed as the tag argument of the level
     * methods below.
     */
    const val importFile = "文件导入"
    const val checkRedirect = "检测重定向"
    const val jsoupQuery = "jsoup请求链接"
    const val tagCrawlSearch = "书源搜索"
    const val analyzeBookList = "解析书籍列表"
    const val analyzeBookInfo = "解析书籍信息"
    const val analyzeChapterList = "解析章节列表"
    const val analyzeContent = "解析内容"
    const val crawlGetChapters = "获取章节列表"
    const val crawlGetContent = "获取内容"
    const val loginWechat = "微信登录"
    const val loginQQ = "qq登录"
    const val springViewTag = "springView"
    const val pdfOutline = "pdfbox-pdf书签解析"
    const val epubReader = "epubLib-epub读取"
    const val epubWriter = "epubLib-epub写入"
    const val epubResource = "epubLib-epub资源文件"
    const val epubProcessor = "epubLib-epub处理器"
    const val packageDocumentReader = "epubLib-epub内容读取"
    const val packageDocumentWriter = "epubLib-epub内容写入"
    const val packageDocumentMetadataReader = "epubLib-epub信息读取"
    const val packageDocumentMetadataWriter = "epubLib-epub信息写入"
    const val analyzeNCXDocument = "epubLib-ncx文档解析"

    /**
     * v, d, i, w and e all print the same way, and the printed line carries no level marker.
     */
    fun v(tag: String, message: String?) = printLog(tag, message)
    fun v(tag: String, message: Throwable?) = printLog(tag, message)
    fun d(tag: String, message: String?) = printLog(tag, message)
    fun d(tag: String, message: Throwable?) = printLog(tag, message)
    fun i(tag: String, message: String?) = printLog(tag, message)
    fun i(tag: String, message: Throwable?) = printLog(tag, message)
    fun w(tag: String, message: String?) = printLog(tag, message)
    fun w(tag: String, message: Throwable?) = printLog(tag, message)
    fun e(tag: String, message: String?) = printLog(tag, message)
    fun e(tag: String, message: Throwable?) = printLog(tag, message)

    /**
     * A null message prints as the text null; for example, printLog("x", null) writes "x ==>
     * null".
     */
    fun printLog(tag: String, message: String?) {
        println("${tag} ==> ${message}")
    }

    /**
     * Only the throwable's message is printed, with no type or stack trace, so a null throwable
     * and a throwable with a null message both print "null".
     */
    fun printLog(tag: String, message: Throwable?) {
        println("${tag} ==> ${message?.message}")
    }

}
