/*
 * Finds book files on shared storage, maps paths to names and book types, copies files and
 * streams, and turns content, document and file URIs into local file paths. getSpecificTypeOfFile
 * queries MediaStore and passes each path to getBookFileByPath, which derives the name and type
 * from the path text alone. getPathFromUri picks a strategy from the URI's authority and scheme;
 * for content URIs it goes through getDataColumn, which copies the data into a fresh external
 * cache folder and returns the copy's path. Both methods that write a named file pass the target
 * through requireDirectChild before opening it.
 */
package com.drabelix.reader.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.drabelix.reader.ReadApp
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Book
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class FileUtils {

    /**
     * Result of a scan or path lookup; bookType is null when the suffix matches no Book.BookType.
     */
    class BookFile(
        val path: String,
        val name: String,
        val bookType: Book.BookType?,
    )

    /**
     * Read from the application object when an instance is created, so ReadApp.app must already be
     * set before any FileUtils is constructed.
     */
    val context: Context = ReadApp.app.baseContext

    fun getFilesDirPath(): String {
        val fileDire = context.filesDir
        val path = fileDire.toString()
        // Drops the last path segment, so a files dir of /x/app/files gives /x/app.
        return path.substring(0, path.lastIndexOf("/"))
    }

    fun getSpecificTypeOfFile(extension: Array<String>): List<BookFile> {
        val paths: ArrayList<BookFile> = ArrayList()
        val filePath = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE
        )
        var selection = ""
        val selectionArgs = ArrayList<String>()
        // Builds one LIKE clause per extension, joined by OR; for [".epub", ".txt"] the selection
        // is two DATA LIKE ? clauses with args %.epub and %.txt, matching paths that end with
        // those texts.
        for (i in extension.indices) {
            if (i != 0)
                selection += " OR "
            selection += MediaStore.Files.FileColumns.DATA + " LIKE ?"
            selectionArgs.add("%" + extension[i])
        }
        val cursor = context.contentResolver.query(
            filePath,
            projection,
            selection,
            selectionArgs.toTypedArray(),
            MediaStore.Files.FileColumns.DATE_MODIFIED
        ) ?: return paths
        // Rows come sorted by modification time ascending, so walking from the last row backwards
        // lists the newest files first; rows whose path is no longer a regular file on disk are
        // skipped.
        if (cursor.moveToLast()) {
            do {
                val data = cursor.getString(0)
                val file = File(data)
                if (file.isFile) {
                    paths.add(getBookFileByPath(data))
                }
            } while (cursor.moveToPrevious())
        }
        cursor.close()
        return paths
    }

    fun getBookFileByPath(path: String): BookFile =
        BookFile(
            path = path,
            name = getFileName(path),
            bookType = getFileSuffixType(path),
        )

    /**
     * Cuts at the last dot, so "/a/b.c.txt" gives "b.c".
     */
    private fun getFileName(path: String): String = path.substringAfterLast('/').substringBeforeLast('.')

    fun getFileSuffixType(path: String): Book.BookType? {
        val typeList = Book.BookType.values().map { it.suffix }
        val suffix = getFileSuffix(path).lowercase()
        // ".EPUB" counts as ".epub". An unknown suffix yields null.
        return if (typeList.contains(suffix)) Book.BookType.getDataByKey(suffix) else null
    }

    /**
     * Takes everything after the last dot and prefixes a dot, so /a/b.EPUB gives .EPUB;
     * lowercasing is left to the caller.
     */
    fun getFileSuffix(path: String): String {
        return ".${path.substringAfterLast('.')}"
    }


    /**
     * Returns false, after logging, when the source is missing, not a regular file or unreadable;
     * any exception from opening or copying also yields false.
     */
    fun copyFile(oldPath: String, newPath: String): Boolean {
        try {
            val oldFile = File(oldPath)
            if (!oldFile.exists()) {
                Timber.e("copyFile:  oldFile not exist.")
                return false
            } else if (!oldFile.isFile) {
                Timber.e("copyFile:  oldFile not file.")
                return false
            } else if (!oldFile.canRead()) {
                Timber.e("copyFile:  oldFile cannot read.")
                return false
            }
            return FileInputStream(oldPath).use { copyFile(it, newPath) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @Throws(FileNotFoundException::class)
    fun copyFile(inputStream: InputStream?, newPath: String?): Boolean {
        // The FileOutputStream is opened before copying starts, so a target that cannot be created
        // throws FileNotFoundException here instead of returning false.
        return copyFile(inputStream, FileOutputStream(newPath))
    }

    /**
     * Copies in 1024-byte chunks and closes both streams itself on success; any exception,
     * including a null inputStream, prints its trace and yields false.
     */
    fun copyFile(inputStream: InputStream?, outputStream: OutputStream): Boolean {
        try {
            var byteRead: Int
            val buffer = ByteArray(1024)
            while ((inputStream!!.read(buffer).also { byteRead = it }) != -1) {
                outputStream.write(buffer, 0, byteRead)
            }
            inputStream.close()
            outputStream.run {
                flush()
                close()
            }
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }


    suspend fun getPathFromUri(context: Context, uri: Uri): String? {
        var path: String? = null
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) { // 外部存储文件
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                // A document id like primary:Books/a.epub maps to the external storage root plus
                // /Books/a.epub; ids for other volumes fall through and the method returns null.
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri) && Build.VERSION.SDK_INT >= 29) {
                // Reached only on API 29 and above; below that, downloads documents fall through
                // to a null result.
                val documentId = DocumentsContract.getDocumentId(uri)
                // "msf:" ids are not numeric, so they cannot be appended to the public_downloads
                // URI and are resolved from the original URI. Other non-numeric ids are resolved
                // the same way.
                if (documentId.toLongOrNull() == null) {
                    path = getDataColumn(context, uri)
                } else {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        java.lang.Long.valueOf(documentId)
                    )
                    return getDataColumn(context, contentUri)
                }
            } else if (isMediaDocument(uri)) {
                // Media documents go straight to getDataColumn, so the result is the path of a
                // cached copy, not of the original file.
                return getDataColumn(context, uri)

            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) { // MediaStore (and general)
            path =
                if (isGooglePhotosUri(uri)) {
                    // For Photos URIs the last path segment is returned as the path, without any
                    // query.
                    uri.lastPathSegment
                } else {
                    getDataColumn(context, uri)
                }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) { // File
            path = uri.path
        }
        return path
    }

    /**
     * Runs on the IO dispatcher. file URIs give their path directly; content URIs are copied to
     * externalCacheDir/<current millis>/<display name> and the copy's path is returned. Null
     * results when the query returns null or no rows, the copy fails, or an IOException, including
     * the one from requireDirectChild, is thrown.
     */
    suspend fun getDataColumn(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        var realFile: File? = null
        if (uri.scheme == "file") {
            realFile = uri.path?.let { File(it) }
        } else if (uri.scheme == "content") {
            // 解析 URI 获取文件名
            val contentResolver: ContentResolver = context.contentResolver
            val cursor = contentResolver.query(uri, null, null, null, null)
                ?: return@withContext null
            cursor.use {
                if (it.moveToFirst()) {
                    val fileName = it.getString(
                        it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    )
                    // 将内容复制到外部缓存目录
                    try {
                        val inputStream = contentResolver.openInputStream(uri)
                        inputStream?.use { input ->
                            val dir =
                                File("${context.externalCacheDir!!.absolutePath}/${System.currentTimeMillis()}")
                            if (!dir.exists()) {
                                dir.mkdir()
                            }
                            // File(fileName).name strips any directory part of the display name
                            // before the containment check.
                            val outputFile = requireDirectChild(File(dir.path, File(fileName).name))
                            val outputStream = FileOutputStream(outputFile)
                            outputStream.use { output ->
                                if (FileUtils().copyFile(input, output)) {
                                    realFile = outputFile
                                }
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        realFile?.path
    }

    /**
     * Maps the resolver's MIME type for the URI to a file extension; null when MimeTypeMap has no
     * extension for that type.
     */
    fun getExtension(context: Context, uri: Uri): String? {
        val cR = context.contentResolver
        val mime = MimeTypeMap.getSingleton()
        return mime.getExtensionFromMimeType(cR.getType(uri))
    }

    @Throws(IOException::class)
    fun copyFileToPrivateDirectory(context: Context, uri: Uri): File? {
        return try {
            val contentResolver: ContentResolver = context.contentResolver
            val fileName = getFileNameFromUri(uri, contentResolver)
            if (fileName.isEmpty()) return null
            val inputStream: InputStream = contentResolver.openInputStream(uri) ?: return null
            inputStream.use { input ->
                val privateFile = requireDirectChild(File(FileConfig.webDownload, File(fileName).name))
                val outputStream: OutputStream = FileOutputStream(privateFile)

                outputStream.use { output ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (input.read(buffer).also { length = it } > 0) {
                        output.write(buffer, 0, length)
                    }
                }
                privateFile
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Throws IOException unless the canonical file sits directly inside the canonical parent; a
     * name of .. resolves to the parent's parent and is rejected, while a plain name like a.epub
     * passes.
     */
    private fun requireDirectChild(file: File): File {
        val parent = file.absoluteFile.parentFile
        if (parent == null || file.canonicalFile.parentFile != parent.canonicalFile) {
            throw IOException("Invalid file name: ${file.name}")
        }
        return file
    }

    /**
     * Returns an empty string when the query returns null or no rows, which
     * copyFileToPrivateDirectory treats as failure.
     */
    private fun getFileNameFromUri(uri: Uri, contentResolver: ContentResolver): String {
        var result = ""
        val cursor = contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
        return result
    }

    /**
     * These four checks compare only the URI authority to fixed provider names, and they decide
     * which branch getPathFromUri takes.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
