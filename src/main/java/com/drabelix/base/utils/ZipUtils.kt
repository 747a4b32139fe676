/*
 * Extracts zip archives from files or app assets into directories, and builds zip archives from
 * single files or whole directory trees, with optional progress callbacks. The String/File unzip
 * overloads convert their paths and hand off to the File-based unzip. That version reads entries
 * in order through a ZipInputStream, while a separate ZipFile pass supplies the total size used
 * for progress. unzipAssetsFile first copies an asset to a temporary zip in the target folder,
 * then extracts it and removes the copy. Both zip functions feed the recursive compress, which
 * writes on Dispatchers.IO and reports each written chunk's byte count so the caller can
 * accumulate progress.
 */
package com.drabelix.base.utils

import android.app.Application
import com.drabelix.base.ktx.appreciableCopyTo
import com.drabelix.base.ktx.totalSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtils {
    /**
     * Each of these three overloads only wraps String paths in File and calls the File/File unzip
     * with the same flags and callback.
     */
    fun unzip(
        targetDirPath: String,
        sourceZipPath: String,
        withZipName: Boolean = false,
        deleteSource: Boolean = false,
        progressCallback: ((Float) -> Unit)? = null
    ) = unzip(File(targetDirPath), File(sourceZipPath), withZipName, deleteSource, progressCallback)

    fun unzip(
        targetDirPath: File,
        sourceZipPath: String,
        withZipName: Boolean = false,
        deleteSource: Boolean = false,
        progressCallback: ((Float) -> Unit)? = null
    ) = unzip(targetDirPath, File(sourceZipPath), withZipName, deleteSource, progressCallback)

    fun unzip(
        targetDirPath: String,
        sourceZipPath: File,
        withZipName: Boolean = false,
        deleteSource: Boolean = false,
        progressCallback: ((Float) -> Unit)? = null
    ) = unzip(File(targetDirPath), sourceZipPath, withZipName, deleteSource, progressCallback)

    /**
     * 解压压缩包
     * @param targetDir 目标文件夹
     * @param sourceZip 源 zip 压缩包
     * @param withZipName 是否使用压缩包名称创建一个文件夹内容压缩到此文件夹下
     * @param progressCallback 进度回调
     * @return 返回内容的根文件夹的文件对象，一般为传入的 [targetDir]/zip 包名称或者 [targetDir]
     */
    @JvmStatic
    fun unzip(
        targetDir: File,
        sourceZip: File,
        withZipName: Boolean = false,
        deleteSource: Boolean = false,
        progressCallback: ((Float) -> Unit)? = null
    ): File {
        // With withZipName, "data.zip" is extracted under targetDir/data; otherwise the empty
        // prefix leaves entries directly under targetDir.
        val zipDirName = if (withZipName) sourceZip.nameWithoutExtension else ""
        // The progress divisor is the total uncompressed size of all entries, taken once for the
        // whole archive; an archive without a readable directory still extracts what the stream
        // reads, with progress 0.
        var zipEntry = runCatching { ZipFile(sourceZip).use { zf -> zf.entries().toList().sumOf { e -> maxOf(e.size, 0L) } } }.getOrDefault(0L)
        val zipInput = sourceZip.inputStream()
        var decompressSize = 0L
        ZipInputStream(zipInput).use {
            var ze: ZipEntry? = it.nextEntry
            while (ze != null) {
                // An entry named "../evil.txt" resolves to a canonical path outside targetDir, so
                // the check below drops it and moves to the next entry.
                val file = File(targetDir, zipDirName + File.separator + ze.name)
                // 跳过解压路径落在目标文件夹之外的条目
                if (!file.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
                    ze = it.nextEntry
                    continue
                }
                if (ze.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    // Directories are created first because the ZIP may list a file before its
                    // parent directory entry, or list no directory entries at all.
                    file.createNewFile()
                    file.outputStream().use { fos ->
                        var cacheSize = 0L
                        // The callback's copiedBytes is treated as a running count within the
                        // current entry, and cacheSize keeps the last value. Reports of 100 then
                        // 250 therefore add 100 and then 150 to decompressSize, which keeps
                        // growing across all entries.
                        it.buffered().appreciableCopyTo(fos, size = zipEntry.toLong()) { _, copiedBytes, _ ->
                            decompressSize += copiedBytes - cacheSize
                            cacheSize = copiedBytes
                            // A zero total, from an unreadable directory or unknown sizes, reports
                            // 0 rather than dividing by zero.
                            progressCallback?.invoke(if (zipEntry > 0) decompressSize * 1.0f / zipEntry else 0f)
                        }
                    }
                }
                ze = it.nextEntry
            }
            // The stream is closed by use right after this, even when the loop ends because no
            // entries remain.
            it.closeEntry()
        }
        if (deleteSource) {
            sourceZip.delete()
        }

        // A final 1.0 is always sent after extraction, so listeners finish at 100% even when the
        // per-chunk progress was 0 or never reported.
        progressCallback?.invoke(1.0f)

        // The returned folder is targetDir itself when withZipName is false, because the child
        // name is empty.
        return File(targetDir, zipDirName)
    }

    /**
     * 解压压缩包
     * @param application Context对象
     * @param assetsZipName asset目录下的压缩包名
     * @param targetLocation 解压到的目标文件夹
     */
    @Throws(IOException::class)
    fun unzipAssetsFile(application: Application, assetsZipName: String, targetLocation: String) {
        Timber.d("[unzipAssetsFile] targetLocation: $targetLocation")
        val outPath: File = File(targetLocation)
        if (!outPath.exists()) {
            outPath.mkdirs()
        }
        // For an asset named "res.zip" the copy is written as "tmp-res.zip.zip" inside
        // targetLocation, replacing any earlier copy.
        val tmpFile = File(targetLocation, "tmp-$assetsZipName.zip")
        try {
            application.assets.open(assetsZipName).use { zipInput ->
                if (tmpFile.exists())
                    tmpFile.delete()
                tmpFile.createNewFile()
                FileOutputStream(tmpFile).use { os ->
                    val buff = ByteArray(1024)
                    var read = 0
                    // Copies the asset in 1 KiB chunks until read returns -1 at end of stream.
                    while (zipInput.read(buff).also { read = it } != -1)
                        os.write(buff, 0, read)
                    os.flush()
                }
            }
            Timber.d("临时文件复制完毕")
        } catch (e: Exception) {
            Timber.e("unzipAssetsFile: ", e)

            // A failed copy is logged and rethrown to the caller without extracting.
            throw e
        }
        // Two readers open the same temp file: inZip only walks the entry list, while zipFile
        // supplies each entry's data by random access.
        val inZip = ZipInputStream(tmpFile.inputStream())
        try {
        ZipFile(tmpFile).use { zipFile ->
        var zipEntry: ZipEntry? = null
        while (inZip.nextEntry?.also { zipEntry = it } != null) {
            var zipName = zipEntry!!.name
            val fileName = File(targetLocation, zipName)

            Timber.d("当前文件: $zipEntry -> $fileName")

            // 先创建对应的文件夹
            var folder = fileName.parentFile
            if (folder != null) {
                if (!folder.exists()) {
                    folder.mkdirs()
                }
            }

            // Directory entries only need their folder, so the loop skips to the next entry
            // without opening any stream.
            if (zipEntry!!.isDirectory) {
                fileName.mkdirs()
                continue
            }
            // An existing file is not skipped; opening its output stream truncates it and the
            // entry's bytes replace it.
            if (!fileName.exists()) {
                fileName.createNewFile()
            }
            BufferedInputStream(zipFile.getInputStream(zipEntry)).use { bi ->
                BufferedOutputStream(fileName.outputStream()).use { bos ->
                    val buff = ByteArray(1024)
                    var readLen = 0
                    while (bi.read(buff).also { readLen = it } != -1)
                        bos.write(buff, 0, readLen)
                }
            }

            // Each file is extracted to targetLocation joined with the raw entry name.
            Timber.d("解压得到文件 $fileName")
        }
        }
        } finally {
        inZip.close()
        // The temp file is removed whether extraction completes or fails.
        val delete = tmpFile.delete()
        Timber.d("解压完毕 删除临时文件${delete}")
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    suspend fun zip(
        sources: List<File>,
        target: File,
        deleteSource: Boolean = false,
        progressCallback: ((File, Float) -> Unit)? = null
    ) {
        // An empty list returns before the target file is created or opened.
        if (sources.isEmpty()) return
        val zos = ZipOutputStream(FileOutputStream(target))
        zos.use {
            sources.forEach { file ->
                var currentSize = 0L
                // Progress restarts for each source: the callback receives that file's own
                // fraction, from 0 up to 1 over its totalSize.
                val totalSize = file.totalSize
                var progress = 0f
                compress(file, zos, "") {
                    currentSize += it
                    progress = currentSize * 1.0f / totalSize
                    progressCallback?.invoke(file, progress)
                }
            }
        }

        if (deleteSource) {
            sources.forEach {
                // Sources are deleted only after the stream is closed, so a failure while writing
                // leaves them in place.
                it.deleteRecursively()
            }
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    suspend fun zip(
        source: File,
        target: File,
        deleteSource: Boolean = false,
        progressCallback: ((Float) -> Unit)? = null
    ) {
        // The size is taken once before compressing, and every chunk reported by compress adds to
        // currentSize to form the fraction.
        val totalSize = source.totalSize
        var currentSize = 0L
        val zos = ZipOutputStream(FileOutputStream(target))
        zos.use {
            compress(source, zos, "") {
                currentSize += it
                progressCallback?.invoke(currentSize * 1.0f / totalSize)
            }
        }
        if (deleteSource) {
            source.deleteRecursively()
        }
    }

    internal suspend fun compress(
        source: File,
        zos: ZipOutputStream,
        parentPath: String,
        sizeCallback: ((Long) -> Unit)? = null
    ) {
        // ensureActive runs on every recursive call, so a cancelled coroutine stops before the
        // next file or folder is started.
        withContext(Dispatchers.IO) {
            ensureActive()
            if (source.isFile) {
                // With parentPath "" a file becomes entry "a.txt"; with parentPath "docs" it
                // becomes "docs/a.txt".
                val name =
                    if (parentPath.isBlank()) source.name else parentPath + File.separator + source.name
                Timber.d("compress: $name")
                zos.putNextEntry(ZipEntry(name))
                val bis = source.inputStream()
                // Input is buffered in 32 MiB and copied in 1 MiB chunks; each chunk's length goes
                // to sizeCallback after it is written.
                val bufInputStream = BufferedInputStream(bis, 1024 * 1024 * 32)
                bufInputStream.use {
                    val byteArray = ByteArray(1024 * 1024)
                    var len = it.read(byteArray)
                    while (len >= 0) {
                        zos.write(byteArray, 0, len)
                        sizeCallback?.invoke(len.toLong())
                        len = it.read(byteArray)
                    }
                }
                zos.closeEntry()
            } else {
                // A folder adds its own name to the path for its children, so compressing folder
                // "photos" yields entries like "photos/x.jpg". An empty folder writes no entry,
                // and a null listing writes nothing.
                source.listFiles()?.forEach() {
                    val name =
                        if (parentPath.isBlank()) source.name else parentPath + File.separator + source.name
                    compress(it, zos, name, sizeCallback)
                }
            }
        }
    }
}
