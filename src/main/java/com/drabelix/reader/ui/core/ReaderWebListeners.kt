/*
 * Builds two callbacks for the EPUB reader: one that sends script log lines to Timber, and one
 * that carries out an action chosen in the image tool window. The image callback removes the
 * prefix from the path to get a local file. A share stores that file and a title on the activity,
 * and a cover change writes the file's path onto the book and saves it. In both cases the window
 * is dismissed right after the work starts; it does not wait for that work to finish.
 */
package com.drabelix.reader.ui.core

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.common.agentweb.Callback
import com.drabelix.reader.ui.core.enumType.EpubImgToolType
import com.drabelix.reader.ui.core.window.ReaderImgToolWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * 网页脚本日志：window.android.log 的内容写入 Timber
 */
fun jsLogListener(): Callback.JsLogListener = object : Callback.JsLogListener {
    override fun d(message: String?) {
        Timber.d("js: %s", message)
    }
}

/**
 * 图片工具操作：分享图片，或把图片设为书籍封面；两者都关闭工具窗口
 *
 * @param path 图片地址（带 [prefix]）
 * @param attribute 图片的标题属性，分享时作为标题
 */
fun toolOperateListener(
    window: ReaderImgToolWindow,
    path: String,
    attribute: String,
    context: Context,
    prefix: String,
    activity: EpubReadActivity
): (EpubImgToolType) -> Unit = { type ->
    val file = File(path.removePrefix(prefix))
    when (type) {
        EpubImgToolType.SHARE -> {
            activity.tempFile = file
            // An empty title attribute falls back to the file name, so a path ending in cover.jpg
            // is shared as cover.jpg.
            activity.tempTitle = attribute.ifEmpty { file.name }
            // Without the storage permission the share runs from onRequestPermissionsResult.
            if (!activity.needPermissions(context)) {
                // The file and title are also stored on the activity, so the later permission path
                // can read the same values.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.epubViewModel.shareImg(context, file, activity.tempTitle!!)
                }
            }
        }
        EpubImgToolType.AS_COVER -> {
            val book = activity.epubViewModel.book
            // Book.cover is kept relative to filesDir, as the importer stores it.
            book.cover = file.path.removePrefix(FileConfig.filesDir)
            activity.lifecycleScope.launch(Dispatchers.IO) {
                // The book object is changed in place first, so anything already holding it sees
                // the new cover before the write ends.
                BookDatabase.database.bookDao().insertBookList(listOf(book))
            }
        }
    }
    window.dismiss()
}
