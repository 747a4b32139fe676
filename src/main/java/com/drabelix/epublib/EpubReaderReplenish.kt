/*
 * Builds an epublib Book from either an unpacked folder or a zip-format epub, with an optional
 * list of media types to load lazily. File paths and File objects are wrapped in a ZipFile and
 * passed to readEpubByZip, while a folder path goes straight to the directory loader. Both routes
 * hand the collected Resources to EpubReader.
 */
package com.drabelix.epublib

import java.io.File
import java.io.IOException
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.domain.Resources
import nl.siegmann.epublib.epub.EpubReader
import net.lingala.zip4j.ZipFile

/**
 * 描述：用文件路径读取 epub 文件
 */
class EpubReaderReplenish {

    /**
     * @param dirPath 需要读的文件路径
     * @param lazyLoadedTypes 选择需要懒加载的资源类型，例如[MediatypeService.CSS]
     */
    @Throws(IOException::class)
    fun readEpubByDir(dirPath: String, lazyLoadedTypes: List<MediaType> = listOf()): Book {
        // Throws when dirPath points at a regular file, so an .epub file must go through the
        // file-path, File or ZipFile methods instead.
        val resources: Resources = ResourcesLoaderReplenish.loadResources(dirPath, lazyLoadedTypes = lazyLoadedTypes)
        return EpubReader().readEpub(resources)
    }

    /**
     * @param filePath 需要读的文件路径
     * @param lazyLoadedTypes 选择需要懒加载的资源类型，例如[MediatypeService.CSS]
     */
    @Throws(IOException::class)
    fun readEpubByFilePath(filePath: String, lazyLoadedTypes: List<MediaType> = listOf()): Book {
        return readEpubByFile(File(filePath), lazyLoadedTypes)
    }

    /**
     * @param file 需要读的文件
     * @param lazyLoadedTypes 选择需要懒加载的资源类型，例如[MediatypeService.CSS]
     */
    @Throws(IOException::class)
    fun readEpubByFile(file: File, lazyLoadedTypes: List<MediaType> = listOf()): Book {
        return readEpubByZip(ZipFile(file), lazyLoadedTypes)
    }

    /**
     * @param zipFile 需要读的 zip 文件
     * @param lazyLoadedTypes 选择需要懒加载的资源类型，例如[MediatypeService.CSS]
     */
    @Throws(IOException::class)
    fun readEpubByZip(zipFile: ZipFile, lazyLoadedTypes: List<MediaType> = listOf()): Book {
        val resources: Resources = ResourcesLoaderReplenish.loadResources(zipFile, lazyLoadedTypes = lazyLoadedTypes)
        // A new EpubReader is created on each call, so no reader state is shared between books.
        return EpubReader().readEpub(resources)
    }
}
