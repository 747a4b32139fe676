package com.drabelix.reader.ui.core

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
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

/**
 * The framework PdfRenderer draws with the device's pdfium, which a JVM has not: for tests this
 * shadow reads and draws the pages with pdfbox-android. The descriptor is left open, as the
 * framework class leaves it to its owner.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRendererOnPdfBox {
    @RealObject
    private lateinit var real: PdfRenderer
    lateinit var document: PDDocument

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        document = PDDocument.load(FileInputStream(input.fileDescriptor))
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real),
        ClassParameter.from(Int::class.javaPrimitiveType, index)
    )

    @Implementation
    fun close() = document.close()

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        private lateinit var document: PDDocument
        private var index = 0

        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) {
            document = Shadow.extract<ShadowPdfRendererOnPdfBox>(renderer).document
            this.index = index
        }

        @Implementation
        fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

        @Implementation
        fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

        /** Draws the whole page over the bitmap; clip and transform are not used by the app. */
        @Implementation
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            val page = PDFRenderer(document).renderImage(index, destination.width / getWidth().toFloat())
            Canvas(destination).drawBitmap(page, 0f, 0f, null)
        }

        @Implementation
        fun close() = Unit
    }
}
