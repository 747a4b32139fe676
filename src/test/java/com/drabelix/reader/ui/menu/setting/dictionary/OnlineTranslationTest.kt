package com.drabelix.reader.ui.menu.setting.dictionary

import android.os.Looper
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.db.model.Dictionary
import org.jsoup.nodes.Document
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.nio.file.Files

/** The online-translation dictionary entry looks the text up on the server (the stand-in's translation is plain: the same text). */
@RunWith(RobolectricTestRunner::class)
class OnlineTranslationTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer(Files.createTempDirectory("server").toFile()).start("127.0.0.1", 0)
        Preferences.serverBaseUrl = server.url
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun onlineEntryShowsTranslatedText() {
        var result: OptionResult<Pair<Dictionary, Document?>>? = null
        DictionaryViewModel().findDocumentByInput(Dictionary.onlineDictionary, "lighthouse keeper") { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val (dictionary, document) = (result as OptionSuccess).data!!
        assertEquals(Dictionary.onlineDictionary, dictionary)
        assertEquals("lighthouse keeper", document!!.selectFirst("body > p")!!.text())
    }
}
