/*
 * Collects every regular file of an unpacked epub folder or an epub zip into an epublib Resources
 * set, keyed by a forward-slash relative href. shouldLoadLazy checks the media type guessed from
 * the href against the lazy list to decide each entry's form. Lazy entries become a LazyResource
 * that records only the source path and size, and the rest become a fully read Resource. XHTML
 * entries, lazy or not, are given the default input encoding before being added.
 */
package com.drabelix.epublib

import java.io.File
import java.io.IOException
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.FileHeader
import nl.siegmann.epublib.domain.LazyResource
import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.domain.Resource
import nl.siegmann.epublib.domain.Resources
import nl.siegmann.epublib.service.MediatypeService

object ResourcesLoaderReplenish {
    /**
     * 根据目录路径加载资源
     * @param dirPath 目录路径
     * @param defaultHtmlEncoding html默认编码
     */
    @Throws(IOException::class)
    fun loadResources(
        dirPath: String,
        defaultHtmlEncoding: String = "UTF-8",
        lazyLoadedTypes: List<MediaType> = emptyList()
    ): Resources {
        val file = File(dirPath)
        if (file.isFile) {
            throw Exception("路径必须是文件夹")
        }
        val resources = Resources()
        // The trailing separator lets removePrefix strip the folder and its slash, e.g. root
        // /books/x and file /books/x/OEBPS/a.xhtml give the href OEBPS/a.xhtml.
        val rootPath = file.path + File.separator
        File(dirPath).walk().maxDepth(Int.MAX_VALUE).filter { it.isFile }.forEach {
            //获取相对路径
            val href = it.path.removePrefix(rootPath).replace(File.separatorChar, '/')
            var resoure: Resource
            //判断是否懒加载类型
            if (shouldLoadLazy(href, lazyLoadedTypes)) {
                // Only the file path and length are stored here, and no bytes are read at this
                // point.
                resoure = LazyResource(it.path, it.length(), href)
            } else {
                //加载资源
                resoure = ResourceUtilReplenish.createResource(it, href)
            }
            //设置html编码
            if (resoure.mediaType == MediatypeService.XHTML) {
                resoure.inputEncoding = defaultHtmlEncoding
            }
            resources.add(resoure)
        }
        return resources
    }

    /**
     * 加载zip文件下所有的文件项
     */
    @Throws(IOException::class)
    fun loadResources(
        zipFile: ZipFile,
        defaultHtmlEncoding: String = "UTF-8",
        lazyLoadedTypes: List<MediaType> = emptyList()
    ): Resources {
        val resources = Resources()
        //这里才是所有文件
        val fileHeaders: List<FileHeader> = zipFile.fileHeaders.filter { !it.isDirectory }
        for (fileHeader in fileHeaders) {
            //获取相对路径
            val href = fileHeader.fileName
            var resoure: Resource
            //判断是否懒加载类型
            if (shouldLoadLazy(href, lazyLoadedTypes)) {
                //懒加载只记录压缩包路径和解压后的大小
                resoure = LazyResource(
                    zipFile.file.path,
                    fileHeader.uncompressedSize,
                    fileHeader.fileName
                )
            } else {
                //加载资源
                resoure = zipFile.getInputStream(fileHeader).use { ResourceUtilReplenish.createResource(it, href) }
            }
            //设置html编码
            if (resoure.mediaType == MediatypeService.XHTML) {
                resoure.inputEncoding = defaultHtmlEncoding
            }
            resources.add(resoure)
        }

        return resources
    }

    private fun shouldLoadLazy(href: String, lazilyLoadedMediaTypes: Collection<MediaType>): Boolean {
        // An empty list returns early, so no media type lookup is done and every entry is loaded
        // eagerly.
        if (lazilyLoadedMediaTypes.isEmpty()) {
            return false
        }
        val determineMediaType: MediaType? = MediatypeService.determineMediaType(href)
        // An unrecognised extension gives null, which never matches the list, e.g. notes.txt is
        // always read eagerly.
        return lazilyLoadedMediaTypes.contains(determineMediaType)
    }
}
