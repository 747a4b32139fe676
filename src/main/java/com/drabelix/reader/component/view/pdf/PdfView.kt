package com.drabelix.reader.component.view.pdf

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.LruCache
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer

/**
 * Shows the pages of a PDF one under another, each rendered by PDFBox at the view's width.
 */
class PdfView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var document: PDDocument? = null
    private var renderer: PDFRenderer? = null
    private var pageCount = 0
    private val pages = LruCache<Int, Bitmap>(4)

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = PageAdapter()
    }

    fun setDocument(document: PDDocument) {
        this.document = document
        renderer = PDFRenderer(document)
        pageCount = document.numberOfPages
        pages.evictAll()
        adapter?.notifyDataSetChanged()
    }

    fun scrollToPage(index: Int) {
        if (index in 0 until pageCount) scrollToPosition(index)
    }

    private fun renderPage(index: Int): Bitmap? {
        pages.get(index)?.let { return it }
        val renderer = renderer ?: return null
        // PDF pages are 72 points per inch; the scale fits the page width to the view.
        val pageWidth = document!!.getPage(index).mediaBox.width
        val scale = if (width > 0 && pageWidth > 0) width / pageWidth else 1f
        return renderer.renderImage(index, scale).also { pages.put(index, it) }
    }

    private inner class PageAdapter : Adapter<PageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val image = ImageView(parent.context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            return PageHolder(image)
        }

        override fun getItemCount(): Int = pageCount

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            (holder.itemView as ImageView).setImageBitmap(renderPage(position))
        }
    }

    private class PageHolder(view: ImageView) : ViewHolder(view)
}
