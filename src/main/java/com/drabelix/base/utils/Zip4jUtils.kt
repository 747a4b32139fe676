package com.drabelix.base.utils

import java.io.File
import kotlin.jvm.JvmStatic
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod

object Zip4jUtils {

    suspend fun zip(source: File, target: File) {
        // A new archive each time: an old one at target would otherwise keep its entries.
        target.delete()
        val zip = ZipFile(target)
        val parameters = ZipParameters()
        // Entries are stored as they are, without compression.
        parameters.compressionMethod = CompressionMethod.STORE
        parameters.compressionLevel = CompressionLevel.NO_COMPRESSION

        // Only the children of source are added, not source itself; if source is not a directory,
        // nothing is added. "mimetype" goes first, as an EPUB needs.
        source.listFiles()?.sortedByDescending { it.name == "mimetype" }?.forEach {
            if (it.isDirectory) {
                zip.addFolder(it, parameters)
            } else {
                zip.addFile(it, parameters)
            }
        }
    }

    /**
     * 解压 zip
     * @param targetDir 解压后的文件夹
     * @param withZipName 是否增加 zip 文件名前缀
     * @param deleteSource 是否删除原文件
     * @param progressCallback 进度回调
     * @return 解压缩后的文件夹
     */
    @JvmStatic
    fun unzip(
        targetDir: File,
        sourceZip: File,
        withZipName: Boolean = false,
        deleteSource: Boolean = false,
        progressCallback: ((progress: Float) -> Unit)? = null
    ): File {
        val unzipValidResultFolder: String =
            if (withZipName) sourceZip.nameWithoutExtension else ""
        ZipFile(sourceZip).apply {
            if (this.isValidZipFile) {
                fileHeaders.forEachIndexed { i, fileHeader ->
                    extractFile(fileHeader, File(targetDir, unzipValidResultFolder).path)
                    // With 4 entries this reports 0, 0.25, 0.5 and 0.75 before the final 1.
                    progressCallback?.invoke(i * 1f / fileHeaders.size)
                }
            } else {
                // Nothing can be extracted: the source stays and no completion is reported.
                return File(targetDir, unzipValidResultFolder)
            }
        }
        if (deleteSource) {
            sourceZip.delete()
        }
        progressCallback?.invoke(1f)
        // Entries are extracted into targetDir itself; with withZipName they go into a subfolder named
        // after the zip, which is the path returned.
        return File(targetDir, unzipValidResultFolder)
    }
}
