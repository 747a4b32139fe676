/*
 * Runs ZipUtils and Zip4jUtils on the same small archive, built fresh in a temporary folder, and
 * checks that both write each entry at its relative path and report 1f as their last progress
 * value. ZipUtils with withZipName must return a folder named after the archive. Zip4jUtils with
 * deleteSource removes a valid archive. A file that is not a zip is kept, and no progress is
 * reported for it.
 */
package com.drabelix.base.utils

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UnzipTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Builds one nested entry of 3000 bytes and one top-level entry of 3 bytes. The archive is
     * named "book.zip", so it can only be built once per test: newFile throws if the file already
     * exists.
     */
    private fun makeZip(): File = tmp.newFile("book.zip").apply {
        ZipOutputStream(outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("a/one.txt")); zip.write("one".repeat(1000).toByteArray()); zip.closeEntry()
            zip.putNextEntry(ZipEntry("two.txt")); zip.write("two".toByteArray()); zip.closeEntry()
        }
    }

    private fun check(root: File, progress: List<Float>) {
        assertEquals("one".repeat(1000), File(root, "a/one.txt").readText())
        assertEquals("two", File(root, "two.txt").readText())
        // last() throws if no progress was reported at all, so the test also fails when the
        // callback is never called.
        assertEquals(1f, progress.last())
    }

    @Test
    fun zipUtilsUnzipsIntoFolderNamedAfterArchive() {
        val progress = mutableListOf<Float>()
        // The expected root "book" comes from the archive name "book.zip" without its extension.
        val root = ZipUtils.unzip(tmp.newFolder("out"), makeZip(), withZipName = true) { progress += it }
        assertEquals("book", root.name)
        check(root, progress)
    }

    @Test
    fun zip4jUtilsUnzipsAndDeletesSource() {
        val progress = mutableListOf<Float>()
        val zip = makeZip()
        val root = Zip4jUtils.unzip(tmp.newFolder("out"), zip, deleteSource = true) { progress += it }
        check(root, progress)
        assertEquals(false, zip.exists())

        // a file that is no zip is kept, and no completion is reported
        val notZip = tmp.newFile("notes.zip").apply { writeText("not a zip") }
        progress.clear()
        // A new folder is needed because newFolder fails on the "out" folder that already exists.
        Zip4jUtils.unzip(tmp.newFolder("out2"), notZip, deleteSource = true) { progress += it }
        assertEquals(true, notZip.exists())
        assertEquals(emptyList<Float>(), progress)
    }
}
