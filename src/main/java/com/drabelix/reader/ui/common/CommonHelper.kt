/*
 * Shared UI constants and helpers for the reader: animation timings, pixel sizes read from
 * dimension resources, asset file names, epub media types and table-editing flags. The functions
 * build a placeholder XHTML chapter with jsoup, map a book type to an icon colour or a bare
 * suffix, style a colour swatch view as selected or unselected, and store a tool's chosen index.
 * Because this is an object, every pixel field is resolved when the object is first touched, so
 * AppUtils.appContext must be ready by then. The mutable flags and checkedTreeNode are
 * process-wide state with no locking.
 */
package com.drabelix.reader.ui.common

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.table.TreeNode
import com.drabelix.reader.util.AppUtils

import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.service.MediatypeService

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object CommonHelper {

    /**
     * 0 = 无动画
     */
    const val NO_ANIMATION_DURATION: Long = 0

    /**
     * 默认动画时长
     */
    const val DEF_ANIMATION_DURATION: Long = 300

    /**
     * 默认缩放大小
     */
    const val DEF_SCALE_SIZE: Float = 0.5f

    /**
     * 默认缩放时长
     */
    const val DEF_SCALE_DURATION: Long = 250

    const val IMAGES_FOLDER_NAME = "reader"
    const val BACKGROUND_FILE = "background"

    /**
     * 0dp
     */
    val dp_0: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_0)

    /**
     * 7dp
     */
    val dp_7: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_7)

    /**
     * 8dp
     */
    val dp_8: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_8)

    /**
     * 10dp
     */
    val dp_10: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_10)

    /**
     * 14dp
     */
    val dp_14: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_14)

    /**
     * 15dp
     */
    val dp_15: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_15)

    /**
     * 16dp
     */
    val dp_16: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_16)

    /**
     * 20dp
     */
    val dp_20: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_20)

    /**
     * 25dp
     */
    val dp_25: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_25)

    /**
     * 30dp
     */
    val dp_30: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_30)

    /**
     * 36dp
     */
    val dp_36: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_36)

    /**
     * 43dp
     */
    val dp_43: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_43)

    /**
     * 50dp
     */
    val dp_50: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_50)

    /**
     * 64dp
     */
    val dp_64: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_64)

    /**
     * 86dp
     */
    val dp_86: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_86)

    /**
     * 100dp
     */
    val dp_100: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_100)

    /**
     * 136dp
     */
    val dp_136: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_136)

    /**
     * 180dp
     */
    val dp_180: Int = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_180)

    /**
     * 是否是编辑表格模式
     */
    var tableEditorMode = false

    /**
     * 单元格单独分割勾选模式
     */
    var tableCutMode = false

    val jsList = listOf(
        "jquery.js", "mark.js", "translate.js",
        "reader.js", "editor.js", "flexible.js", "turnPage.js"
    )

    val cssList = listOf("duoKan.css", "zhangYue.css", "reader.css", "turnPage.css")

    /**
     * Seventeen epublib media types, spanning markup, images, stylesheets, fonts, scripts,
     * playlists and audio/video.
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

    /**
     * linkedSetOf keeps insertion order and ignores a node equal to one already present; being a
     * var, the whole set can be swapped by callers.
     */
    var checkedTreeNode: MutableSet<TreeNode> = linkedSetOf()

    /**
     * 获取空白html
     */
    fun getBlankHtml(): Document {
        // The tree is built by hand as html, then head and meta, then body, so the result has no
        // doctype and no title element.
        val document = Document("")
        // The xmlns attribute puts the html element in the XHTML namespace.
        val html: Element = document.appendElement("html").attr("xmlns", "http://www.w3.org/1999/xhtml")
        html.appendElement("head").appendElement("meta")
            .attr("http-equiv", "Content-Type")
            .attr("content", "text/html; charset=utf-8")
        val body = html.appendElement("body")
        // The heading reads "untitled chapter" and the paragraph reads "body text".
        body.appendElement("h2").text("未命名章节")
        body.appendElement("p").text("正文")
        return document
    }

    /**
     * A null type, or any type without its own branch, falls back to transparent, so no colour
     * shows instead of the call failing.
     */
    fun getColorByBookType(bookType: Book.BookType?): Int {
        return when (bookType) {
            Book.BookType.EPUB -> AppUtils.getColor(R.color.icon_epub_type_bg)
            Book.BookType.TXT -> AppUtils.getColor(R.color.icon_txt_type_bg)
            Book.BookType.PDF -> AppUtils.getColor(R.color.icon_pdf_type_bg)
            Book.BookType.MD -> AppUtils.getColor(R.color.icon_md_type_bg)
            Book.BookType.MOBI -> AppUtils.getColor(R.color.icon_mobi_type_bg)
            Book.BookType.AZW -> AppUtils.getColor(R.color.icon_azw_type_bg)
            Book.BookType.AZW3 -> AppUtils.getColor(R.color.icon_azw3_type_bg)
            Book.BookType.ONLINE -> AppUtils.getColor(R.color.icon_online_type_bg)
            Book.BookType.CRAWL -> AppUtils.getColor(R.color.icon_crawl_type_bg)
            else -> AppUtils.getColor(R.color.transparent)
        }
    }

    /**
     * 获取书籍类型
     *
     * @param bookType 书籍类型
     * @return String bookType
     */
    fun getTypeByBookType(bookType: Book.BookType?): String? {
        // The result is whatever follows the first dot: ".epub" gives "epub" and ".tar.gz" gives
        // "tar.gz". A suffix with no dot comes back whole, because substringAfter returns the
        // original string when the delimiter is missing. A null type or suffix gives null.
        return bookType?.suffix?.substringAfter('.')
    }

    /**
     * 设置颜色视图背景
     *
     * @param isSelected    是否选择
     * @param view          视图主体
     * @param bgColor       背景颜色
     * @param drawable      图片可绘制文件
     */
    fun setColorViewBg(
        isSelected: Boolean, view: View, @ColorInt bgColor: Int, drawable: Drawable? = null
    ) {
        // The ring is an unfilled 8dp stroke in bgColor and is applied only in the selected
        // branch.
        val backgroundDrawable = GradientDrawable()
        // This local float shadows the dp_8 field; toInt truncates rather than rounds, so it may
        // differ by a pixel from the field.
        val dp_8 =
            AppUtils.appContext.resources.getDimension(R.dimen.dp_8)
        backgroundDrawable.setStroke(dp_8.toInt(), bgColor)

        // When no drawable is passed, a filled oval in bgColor is used instead; the TextView
        // branches never use it.
        var drawable = drawable
        if (drawable == null) {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.OVAL
            gradientDrawable.setColor(bgColor)
            drawable = gradientDrawable
        }

        // A view that is neither a TextView nor an ImageView is left untouched in both states. A
        // TextView is checked first, so a subclass of both would take the TextView path.
        if (isSelected) {
            if (view is TextView) {
                // The 16dp padding leaves room inside the 8dp ring, so the content isn't covered.
                view.setPadding(dp_16, dp_16, dp_16, dp_16)
                backgroundDrawable.shape = GradientDrawable.RECTANGLE

                // A 10dp corner radius turns the stroke into a rounded-rectangle ring around the
                // text.
                backgroundDrawable.cornerRadius =
                    AppUtils.appContext.resources.getDimension(R.dimen.dp_10)
                view.background = backgroundDrawable
            } else if (view is ImageView) {
                // The image is padded, an oval ring is drawn around it, and the image itself stays
                // visible in both states.
                view.setPadding(dp_16, dp_16, dp_16, dp_16)
                view.setImageDrawable(drawable)

                backgroundDrawable.setShape(GradientDrawable.OVAL)
                view.background = backgroundDrawable
            }
        } else {
            // Unselected removes the padding and the ring background.
            if (view is TextView) {
                view.setPadding(dp_0, dp_0, dp_0, dp_0)
                view.background = null
            } else if (view is ImageView) {
                view.setPadding(dp_0, dp_0, dp_0, dp_0)
                // The drawable is set again here too, so a swatch shown for the first time as
                // unselected still gets its colour.
                view.setImageDrawable(drawable)
                view.background = null
            }
        }
    }

    /**
     * 设置Tool Type CurrentIndex
     *
     * @param index         index
     * @param toolType      ToolType 类型
     */
    fun setToolTypeCurrentIndex(index: Int, toolType: ToolType) {
        // Each branch stores the index in UserUsageConfig and then reads it back into that
        // ToolType entry's currentIndex, so both hold the stored value. The index is not
        // range-checked, and any other tool type is ignored.
        when (toolType) {
            //文本颜色
            ToolType.TEXT_COLOR -> {
                // ToolType.TEXT_COLOR is a single shared entry, so its currentIndex changes for
                // every user of it in the process.
                UserUsageConfig.textCurrentColorPosition = index
                ToolType.TEXT_COLOR.currentIndex = UserUsageConfig.textCurrentColorPosition
            }
            //文本背景颜色
            ToolType.TEXT_BG_COLOR -> {
                UserUsageConfig.bgCurrentColorPosition = index
                ToolType.TEXT_BG_COLOR.currentIndex = UserUsageConfig.bgCurrentColorPosition
            }
            //线条颜色
            ToolType.LINE_COLOR -> {
                UserUsageConfig.lineCurrentColorPosition = index
                ToolType.LINE_COLOR.currentIndex = UserUsageConfig.lineCurrentColorPosition
            }
            //背景颜色
            ToolType.BG_READER_TOOL -> {
                UserUsageConfig.readBgCurrentColorPosition = index
                ToolType.BG_READER_TOOL.currentIndex = UserUsageConfig.readBgCurrentColorPosition
            }

            else -> {

            }
        }
    }
}
