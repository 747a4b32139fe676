package com.drabelix.epublib

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.service.MediatypeService

object ResourceUtilReplenish {
    /**
     * Reads the given resource and returns a Resource with the given href.
     */
    @Throws(IOException::class)
    fun createResource(file: File, href: String): Resource {
        // The whole file is read into memory at once.
        val data = FileInputStream(file).use { it.readBytes() }
        return createResource(data, href)
    }

    /**
     * Reads the given resource and returns a Resource with the given href.
     */
    @Throws(IOException::class)
    fun createResource(inputStream: InputStream, href: String): Resource {
        val byteArrayOutputStream = inputStream.readBytes()
        // The media type comes from the href extension alone.
        return Resource(null, byteArrayOutputStream, href, MediatypeService.determineMediaType(href))
    }

    /**
     * Returns a Resource with the given data and href.
     */
    @Throws(IOException::class)
    fun createResource(data: ByteArray, href: String): Resource {
        return Resource(null, data, href, MediatypeService.determineMediaType(href))
    }
}
