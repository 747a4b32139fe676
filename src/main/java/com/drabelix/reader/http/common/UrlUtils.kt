/*
 * Builds URL strings from a scheme, host, port, path and query map, and extracts the last path
 * segment of a URL.
 */
package com.drabelix.reader.http.common

/**
 * url工具类
 */
object UrlUtils {

    /**
     * Joins the pairs as key=value separated by '&', in map iteration order and as given, then
     * drops the trailing '&'; {a=1, b=2} gives a=1&b=2, and an empty map gives an empty string.
     */
    fun getUrlQueryString(params: Map<String, String>): String {
        val sb = StringBuilder()
        for ((key, value) in params) {
            sb.append(key + "=" + value + "&")
        }
        if (sb.isNotEmpty()) {
            sb.setLength(sb.length - 1)
        }
        return sb.toString()
    }

    fun getUrl(
        protocol: Scheme,
        host: String,
        port: Int = -1,
        path: String = "",
        query: Map<String, String> = emptyMap()
    ): String {
        if (host.isBlank()) return ""

        val baseUrl = buildString {
            append("${protocol.schemeName}://$host")

            if (port != -1) {
                append(":$port")
            }
        }

        return getUrl(baseUrl, path, query)
    }

    fun getUrl(baseUrl: String, subPath: String = "", query: Map<String, String> = emptyMap()): String {
        if (baseUrl.isBlank()) return ""

        val url = java.lang.StringBuilder()

        url.append(baseUrl)

        // A '/' is inserted only when subPath lacks a leading one; the end of baseUrl is not
        // examined.
        if (!subPath.isBlank()) {
            if (!subPath.startsWith("/")) {
                url.append("/")
            }
            url.append(subPath)
        }
        if (query.isNotEmpty()) {
            url.append("?" + getUrlQueryString(query))
        }
        return url.toString()
    }

    fun getFileNameFromUrl(url: String): String? {
        val u = url.trim()
        val index = u.lastIndexOf("/")
        // This also holds for an empty url, where index and length-1 are both -1, so it returns
        // null; a url with no '/' is returned whole after trimming.
        if (index == u.length - 1) {
            //url以/结尾
            return null
        }
        return u.substring(u.lastIndexOf("/") + 1)
    }
}
