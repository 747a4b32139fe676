// Stand-in: the code names epublib's Book as EpubBook; the served epublib-core 3.1 calls it Book.
package nl.siegmann.epublib.domain

typealias EpubBook = Book
