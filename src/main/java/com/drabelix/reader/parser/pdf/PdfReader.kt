/*
 * Loads PDF files with PdfBox and logs their bookmark outline. getPdfOutLine reads the outline
 * from the document catalog and passes its top-level items to printBookmarkItems. That method
 * walks the items depth-first, so each bookmark is logged before its own children and the nesting
 * depth sets the indentation.
 */
package com.drabelix.reader.parser.pdf

import com.drabelix.base.helper.LogHelper
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentCatalog
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import java.io.File

object PdfReader {
    fun getPdfDocumentByPath(pdfPath: String): PDDocument {
        return getPdfDocumentByFile(File(pdfPath))
    }

    fun getPdfDocumentByFile(pdfFile: File): PDDocument {
        return PDDocument.load(pdfFile)
    }

    /**
     * This returns nothing, and if the document has no outline, nothing is logged.
     */
    fun getPdfOutLine(pdDocument: PDDocument) {
        val docCatalog: PDDocumentCatalog = pdDocument.getDocumentCatalog()
        val documentOutline: PDDocumentOutline? = docCatalog.documentOutline
        if (documentOutline != null) {
            val children: Iterable<PDOutlineItem> = documentOutline.children()
            printBookmarkItems(0, children)
        }
    }

    private fun printBookmarkItems(level: Int, bookmarkItems: Iterable<PDOutlineItem>) {
        for (bookmarkItem in bookmarkItems) {
            // The nesting depth sets the prefix: level 0 logs just the title, and level 2 logs
            // "└--Title".
            LogHelper.d("pdfbox-pdf书签解析", "${if (level > 0) "└" else ""}${"-".repeat(level)}${bookmarkItem.title}")

            if (bookmarkItem.hasChildren()) {
                val children: Iterable<PDOutlineItem> = bookmarkItem.children()
                // The recursion goes as deep as the bookmarks are nested in the outline.
                printBookmarkItems(level + 1, children)
            }
        }
    }
}
