// Stand-in for Project Gutenberg (www.gutenberg.org cannot be reached here): a small HTTP site on
// 127.0.0.1, started in-process, that serves a catalogue it holds the way the app reads the real
// site: the search page (query, sort_order random/downloads/release_date, start_index paging),
// each book's page (bibliographic record and files table) and the files (EPUB built from the
// book's text, plain text, HTML). Point Preferences.gutenbergHost at [url] to use it.
package gutenberg

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Builds every page and file anew from the Book list on each request, with no state kept between
 * requests. Any path not routed here gets a bare 404 with no body, where the real site answers
 * with an HTML page.
 */
class GutenbergSite(
    private val books: List<Book> = catalogue,
    /** Books on one search page; the real site shows 25. */
    private val pageSize: Int = 25,
) : AutoCloseable {

    class Book(
        val id: Int,
        val title: String,
        val author: String,
        val language: String,
        val released: String,
        val downloads: Int,
        /** The book's text, one paragraph a line. */
        val text: String,
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val file = Regex("/ebooks/(\\d+)(\\.[a-z0-9.-]+)?").matchEntire(path)
        val book = file?.let { m -> books.firstOrNull { it.id == m.groupValues[1].toInt() } }
        when {
            path == "/ebooks/search/" -> send(exchange, "text/html", search(query).toByteArray())
            book != null && file.groupValues[2].isEmpty() -> send(exchange, "text/html", detail(book).toByteArray())
            book != null && file.groupValues[2] == ".epub3.images" -> send(exchange, "application/epub+zip", epub(book))
            // The plain text here is only the title, author and text, while the real site's UTF-8
            // text files wrap the book in the Project Gutenberg header and licence.
            book != null && file.groupValues[2] == ".txt.utf-8" ->
                send(exchange, "text/plain", "${book.title}\n\nby ${book.author}\n\n${book.text}\n".toByteArray())
            book != null && file.groupValues[2] == ".html.images" -> send(exchange, "text/html", html(book).toByteArray())
            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", if (type.startsWith("text/")) "$type; charset=utf-8" else type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /**
     * Books whose title or author hold every word of the query (all books without one), most
     * downloaded first, shuffled, or newest (highest number) first; one page from start_index,
     * which counts from 1 as on the real site.
     */
    private fun search(query: Map<String, String>): String {
        val words = query["query"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
        val found = books.filter { book -> words.all { "${book.title} ${book.author}".lowercase().contains(it) } }
        val sorted = when (query["sort_order"]) {
            "random" -> found.shuffled()
            "release_date" -> found.sortedByDescending { it.id }
            else -> found.sortedByDescending { it.downloads }
        }
        val start = (query["start_index"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val page = sorted.drop(start - 1).take(pageSize)
        val next = if (start - 1 + pageSize < sorted.size)
            """<a href="/ebooks/search/?query=${URLEncoder.encode(query["query"].orEmpty(), "UTF-8")}&amp;start_index=${start + pageSize}">Next</a>"""
        else ""
        return page(
            "Search", """<ul class="results">""" + page.joinToString("") { book ->
                """<li class="booklink"><a class="link" href="/ebooks/${book.id}"><span class="cell content">""" +
                    """<span class="title">${esc(book.title)}</span><span class="subtitle">${esc(book.author)}</span>""" +
                    """<span class="extra">${book.downloads} downloads</span></span></a></li>"""
            } + "</ul>$next"
        )
    }

    private fun detail(book: Book): String {
        val files = listOf(
            Triple("EPUB3 (E-readers incl. Send-to-Kindle)", "application/epub+zip", epub(book).size),
            Triple("Plain Text UTF-8", "text/plain", book.text.toByteArray().size),
            Triple("Read this book online: HTML", "text/html", html(book).toByteArray().size),
        ).zip(listOf(".epub3.images", ".txt.utf-8", ".html.images"))
        // The author link leads to /ebooks/author/<book id>, which this server answers with 404,
        // while the real site serves an author page listing that author's books.
        val record = listOf(
            "Author" to """<a href="/ebooks/author/${book.id}">${esc(book.author)}</a>""",
            "Title" to esc(book.title),
            "Language" to esc(book.language),
            "EBook-No." to "${book.id}",
            "Release Date" to esc(book.released),
            "Credits" to "This site's own catalogue",
        )
        return page(
            book.title,
            """<table class="bibrec"><tbody>""" + record.joinToString("") { (th, td) -> "<tr><th>$th</th><td>$td</td></tr>" } +
                "</tbody></table>" +
                """<table class="files"><tbody><tr><th>Format</th><th>Size</th></tr>""" +
                files.joinToString("") { (file, suffix) ->
                    """<tr><td></td><td><a type="${file.second}" href="/ebooks/${book.id}$suffix" """ +
                        """title="${if (suffix == ".html.images") "Read online" else "Download"}">${file.first}</a></td>""" +
                        """<td></td><td content="${file.third}">${file.third} B</td></tr>"""
                } + "</tbody></table>"
        )
    }

    private fun html(book: Book) = page(book.title, "<h1>${esc(book.title)}</h1>" + paragraphs(book))

    private fun paragraphs(book: Book) = book.text.lines().filter { it.isNotBlank() }.joinToString("") { "<p>${esc(it)}</p>" }

    /** A one-chapter EPUB 2 of the book's text; the mimetype entry is stored first, uncompressed. */
    private fun epub(book: Book): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val mimetype = "application/epub+zip".toByteArray()
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED; size = mimetype.size.toLong(); crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            // dc:language is always "en" here, whatever Book.language holds, while the real site's
            // EPUBs carry the book's own language.
            put("OEBPS/content.opf", """<?xml version="1.0" encoding="utf-8"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:opf="http://www.idpf.org/2007/opf"><dc:title>${esc(book.title)}</dc:title><dc:creator opf:role="aut">${esc(book.author)}</dc:creator><dc:language>en</dc:language><dc:identifier id="id">gutenberg-${book.id}</dc:identifier></metadata>""" +
                """<manifest><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/></spine></package>""")
            put("OEBPS/c1.xhtml", """<?xml version="1.0" encoding="utf-8"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>${esc(book.title)}</title></head><body>${paragraphs(book)}</body></html>""")
        }
        return out.toByteArray()
    }

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)} | Project Gutenberg</title></head><body>$body</body></html>"

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        /** The catalogue served by default: public-domain books with their opening lines. */
        val catalogue = listOf(
            Book(1342, "Pride and Prejudice", "Austen, Jane", "English", "Jun 1, 1998", 5021,
                "It is a truth universally acknowledged, that a single man in possession of a good fortune, must be in want of a wife."),
            Book(158, "Emma", "Austen, Jane", "English", "Aug 1, 1994", 2210,
                "Emma Woodhouse, handsome, clever, and rich, with a comfortable home and happy disposition, seemed to unite some of the best blessings of existence."),
            Book(105, "Persuasion", "Austen, Jane", "English", "Apr 1, 1994", 1307,
                "Sir Walter Elliot, of Kellynch Hall, in Somersetshire, was a man who, for his own amusement, never took up any book but the Baronetage."),
            Book(2701, "Moby Dick; Or, The Whale", "Melville, Herman", "English", "Jul 1, 2001", 3120,
                "Call me Ishmael.\nSome years ago, never mind how long precisely, having little or no money in my purse, I thought I would sail about a little and see the watery part of the world."),
            Book(11, "Alice's Adventures in Wonderland", "Carroll, Lewis", "English", "Jun 27, 2008", 2985,
                "Alice was beginning to get very tired of sitting by her sister on the bank, and of having nothing to do."),
            Book(84, "Frankenstein; Or, The Modern Prometheus", "Shelley, Mary Wollstonecraft", "English", "Oct 1, 1993", 4102,
                "You will rejoice to hear that no disaster has accompanied the commencement of an enterprise which you have regarded with such evil forebodings."),
        )
    }
}
