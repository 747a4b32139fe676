/*
 * Serves the crawler tests' pages over HTTP on a loopback port chosen by the system. One handler
 * at "/" builds each answer from the request's path and query. The site letter taken from the path
 * picks the links that a page shows. sourcesJson embeds url, so the sources point at this server.
 * close stops the server without waiting.
 */
package com.drabelix.crawler.data.webBook

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * A small novel site on 127.0.0.1 for the crawler tests. /a is an HTML site (search, book page,
 * table of contents, three chapters), /b answers its search in JSON, /c is a copy of /a that the
 * sources list as disabled. Search finds books only for the keyword "dragon"; page 2 has one more.
 */
class CrawlSite : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * This is read after the bind, so it carries the real port.
     */
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Maps each "name=value" pair to its decoded value. For example, "q=dragon&page=2"
            // gives {q=dragon, page=2}. A pair without '=' maps to itself, because substringBefore
            // and substringAfter then return the whole text.
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            // The first character after the slash: "/a/search" gives "a" and "/c/toc/1" gives "c".
            val site = path.substring(1, 2)
            // Sites A and C send the keyword as "q" and site B sends it as "key", so one check
            // covers all three.
            val found = query["q"] == "dragon" || query["key"] == "dragon"
            val (type, body) = when {
                path == "/sources.json" -> "application/json" to sourcesJson
                // Only p=1 has a book, so a second page of site B comes back empty.
                path == "/b/search" -> "application/json" to
                    (if (found && query["p"] == "1") """{"data":{"books":[{"title":"Dragon B1","writer":"Bo","url":"/b/book/1"}]}}"""
                    else """{"data":{"books":[]}}""")
                // Page "1" lists book 1 and any other page lists book 2. A miss still gets the
                // HTML wrapper with no div.book, so it answers 200, not 404.
                path.endsWith("/search") -> "text/html" to html(
                    if (!found) "" else (if (query["page"] == "1") listOf(1) else listOf(2)).joinToString("") {
                        """<div class="book"><a href="/$site/book/$it"><h3>Dragon ${site.uppercase()}$it</h3></a>
                           <span class="author">Ann</span><p class="intro">A tale $it</p><img src="/cover$it.png"></div>"""
                    })
                path.contains("/book/") -> "text/html" to html("""<h1>Book</h1><a class="toc" href="/$site/toc/1">Contents</a>""")
                // The chapter links are relative: "../chapter/2" resolved against "/a/toc/1" gives
                // "/a/chapter/2".
                path.contains("/toc/") -> "text/html" to html("""<ul id="list">""" +
                    (1..3).joinToString("") { """<li><a href="../chapter/$it">Chapter $it</a></li>""" } + "</ul>")
                // n is the last path segment. The paragraph holding only a space lies between the
                // two text lines.
                path.contains("/chapter/") -> path.substringAfterLast('/').let { n ->
                    "text/html" to html("""<div id="content"><p>Line one of chapter $n</p><p> </p><p>Line two of chapter $n</p></div>""")
                }
                else -> "text/plain" to ""
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            // Only the fallback branch has an empty body. It answers 404, and a length of -1 tells
            // HttpExchange that no body follows.
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun html(body: String) = "<html><head><title>site</title></head><body>$body</body></html>"

    /** The book-source JSON of the three sources. */
    val sourcesJson = """[
      {"bookSourceUrl":"$url/a","bookSourceName":"Site A","searchUrl":"/a/search?q={{key}}&page={{page}}",
       "ruleSearch":{"bookList":"div.book","name":"h3","author":".author@text","intro":".intro","coverUrl":"img@src","bookUrl":"a@href"},
       "ruleBookInfo":{"tocUrl":"a.toc@href"},
       "ruleToc":{"chapterList":"#list li a","chapterName":"@text","chapterUrl":"@href"},
       "ruleContent":{"content":"#content p"}},
      {"bookSourceUrl":"$url/b","bookSourceName":"Site B","searchUrl":"/b/search?key={{key}}&p={{page}}",
       "ruleSearch":{"bookList":"$.data.books","name":"$.title","author":"$.writer","bookUrl":"$.url"}},
      {"bookSourceUrl":"$url/c","bookSourceName":"Site C","enabled":false,"searchUrl":"/c/search?q={{key}}&page={{page}}",
       "ruleSearch":{"bookList":"div.book","name":"h3","bookUrl":"a@href"}}
    ]"""

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}
