package com.drabelix.reader.ui.importFile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.io.FileInputStream

/**
 * The device's PdfRenderer (pdfium, native) does not run under Robolectric: this shadow opens the
 * document and renders pages with pdfbox-android instead. Use with @Config(shadows = [...]).
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    lateinit var document: PDDocument

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = PDDocument.load(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        val page = Shadow.newInstanceOf(PdfRenderer.Page::class.java)
        Shadow.extract<ShadowPage>(page).let { it.document = document; it.index = index }
        return page
    }

    @Implementation
    protected fun close() = document.close()

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        lateinit var document: PDDocument
        var index = 0

        private val box get() = document.getPage(index).mediaBox

        @Implementation
        protected fun getWidth(): Int = box.width.toInt()

        @Implementation
        protected fun getHeight(): Int = box.height.toInt()

        @Implementation
        protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            Canvas(destination).drawBitmap(PDFRenderer(document).renderImage(index), 0f, 0f, null)
        }

        @Implementation
        protected fun close() = Unit
    }
}
