/*
 * Copies each selected PDF into a folder named by its MD5 hash, renders its first page as a JPEG
 * cover beside it, and records both files in the file-sync table. Pdf and Book rows collect in the
 * caller's lists and are inserted in batches once the loop ends. Progress is posted to the UI
 * thread after each imported file, and a success state follows on the main dispatcher. Files with
 * no pages are skipped, apart from closing their renderer.
 */
package com.drabelix.reader.ui.importFile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.util.BitmapUtils
import com.drabelix.reader.util.Md5Utils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun importPdfBookList(
        pdfList: List<ImportBook>,
        bookList: MutableList<Book>,
        pdfBookList: MutableList<Pdf>,
        importBookViewModel: ImportBookViewModel)
{
    // Files are handled one at a time; the descriptor and renderer opened here are closed at the
    // end of the same iteration, whether or not the file had pages.
    pdfList.forEach { importBook ->
        val oldFile = File(importBook.bookFile.path)

        val fileDescriptor = ParcelFileDescriptor.open(oldFile, ParcelFileDescriptor.MODE_READ_ONLY)
        val pdfRenderer = PdfRenderer(fileDescriptor)
        // Only files with at least one page are imported, since page 0 is needed for the cover.
        if(pdfRenderer.pageCount > 0)
        {
            // The content hash names both the storage folder and the Book's MD5, so importing the
            // same file again lands in the same folder.
            val md5 = Md5Utils.getMd5String(oldFile)
            val newFilePath = "${FileConfig.pdfDir}$md5${File.separator}"
            val newPath = File(newFilePath)
            if(!newPath.exists())
            {
                // mkdirs also creates any missing parent folders, including pdfDir itself.
                newPath.mkdirs()
            }

            val newFileFullPath = "${newFilePath}${oldFile.name}"
            val newFile = File(newFileFullPath)
            //复制到/filesDir/下
            if(newFile.exists())
                // Deleting an existing copy first means a reimport replaces the old file rather
                // than reusing it.
                newFile.delete()
            newFile.createNewFile()
            oldFile.inputStream().use { inputStream ->
                newFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            //插入文件同步表
            BookDatabase.database.fileSyncDao().insertFileSync(
                FileSync(
                    filePath = newFileFullPath
                        .removePrefix(FileConfig.filesDir),
                    type = FileType.FILE,
                    operate = Operate(type = OperateType.CREATE)
                )
            )

            //渲染图片
            val coverFileFullPath = "${newFilePath}${oldFile.nameWithoutExtension}.jpg"
            // The cover takes the PDF's base name with a .jpg extension, so "a.pdf" gives "a.jpg"
            // in the same folder.
            val coverFile = File(coverFileFullPath)
            if(coverFile.exists())
                coverFile.delete()
            coverFile.createNewFile()
            val pdfPage = pdfRenderer.openPage(0)
            val cover = Bitmap.createBitmap(pdfPage.width, pdfPage.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(cover)
            // The white fill gives the cover a background wherever the page itself draws nothing.
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(cover, 0f, 0f, null)
            pdfPage.render(cover, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // PdfRenderer allows only one open page at a time, so the page is closed before the
            // renderer is.
            pdfPage.close()
            BitmapUtils.saveBitmap(coverFile, cover)

            //插入文件同步表
            BookDatabase.database.fileSyncDao().insertFileSync(
                FileSync(
                    filePath = coverFileFullPath
                        .removePrefix(FileConfig.filesDir),
                    type = FileType.FILE,
                    operate = Operate(type = OperateType.CREATE)
                )
            )

            // Stored paths have the filesDir prefix removed, so they are relative to the app's
            // files folder.
            pdfBookList.add(
                Pdf(
                    bookMD5 = md5,
                    pdfFilePath = newFileFullPath
                        .removePrefix(FileConfig.filesDir),
                    operate = Operate(type = OperateType.CREATE)
                )
            )

            bookList.add(
                Book(
                    MD5 = md5,
                    title = oldFile.nameWithoutExtension,
                    bookType = importBook.bookFile.bookType,
                    path = newFileFullPath
                        .removePrefix(FileConfig.filesDir),
                    cover = coverFileFullPath
                        .removePrefix(FileConfig.filesDir),
                    editable = false,
                    operate = Operate(type = OperateType.CREATE)
                )
            )

            // The counter is changed on the UI thread, together with the state it feeds.
            ThreadUtils.runOnUiThread {
                importBookViewModel.importProgress++
                importBookViewModel.setImportState(ImportProgress(
                    progress = importBookViewModel.importProgress / importBookViewModel.importTotal
                ))
            }
        }
        pdfRenderer.close()
        fileDescriptor.close()
    }

    // All database writes happen once, after the loop; nothing is inserted when no file had pages.
    if(bookList.isNotEmpty())
    {
        if(pdfBookList.isNotEmpty())
            BookDatabase.database.pdfDao().insertPdfList(pdfBookList)
        BookDatabase.database.bookDao().insertBookList(bookList)
    }

    // The success state is posted even when no file was imported.
    withContext(Dispatchers.Main)
    {
        importBookViewModel.setImportState(ImportSuccess(Book.BookType.PDF))
    }
}
