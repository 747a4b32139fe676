/*
 * Reads a font's family name through TtfReader: a real TrueType file gives its name, and a text
 * file named .ttf gives null.
 */
package com.drabelix.reader.parser.ttf

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

// fontbox logs through android.util.Log
@RunWith(RobolectricTestRunner::class)
class TtfReaderTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun readsFamilyNameOfMachineFont() {
        // Needs the DejaVu Sans font installed at this path on the machine running the tests.
        assertEquals("DejaVu Sans", TtfReader.getFontNameByFile(File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")))
    }

    @Test
    fun notAFontGivesNull() {
        assertNull(TtfReader.getFontNameByFile(tmp.newFile("x.ttf").apply { writeText("not a font") }))
    }
}
