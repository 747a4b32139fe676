/*
 * Manual entry point that opens one epub file through EpubReaderReplenish with a broad lazy-load
 * list, so most content types become LazyResource entries instead of being read into memory.
 */
package com.drabelix.epublib

import java.io.IOException
import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.service.MediatypeService

/**
 * 描述：Epub 测试文件
 */
object EpubTest {
    /**
     * Covers XHTML, images, styles, fonts, audio, video and scripts; any media type not listed
     * here, or not recognised from the file extension, is still read eagerly.
     */
    val lazyLoadedTypes: List<MediaType> = listOf(
        MediatypeService.XHTML,
        MediatypeService.EPUB,
        MediatypeService.JPG,
        MediatypeService.PNG,
        MediatypeService.GIF,
        MediatypeService.CSS,
        MediatypeService.SVG,
        MediatypeService.TTF,
        MediatypeService.XPGT,
        MediatypeService.OPENTYPE,
        MediatypeService.WOFF,
        MediatypeService.SMIL,
        MediatypeService.PLS,
        MediatypeService.JAVASCRIPT,
        MediatypeService.MP3,
        MediatypeService.MP4,
        MediatypeService.OGG
    )

    @JvmStatic
    @Throws(IOException::class)
    fun main(args: Array<String>) {
        val epubReader = EpubReaderReplenish()
        //测试路径读取
        epubReader.readEpubByFilePath(
            "C:\\Users\\example\\Desktop\\Around the World in 28 Languages.epub",
            lazyLoadedTypes = lazyLoadedTypes
        )
    }
}
