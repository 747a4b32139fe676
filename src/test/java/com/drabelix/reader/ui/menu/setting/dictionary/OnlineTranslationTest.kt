package com.drabelix.reader.ui.menu.setting.dictionary

import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.db.model.Dictionary
import com.drabelix.reader.idleUntil
import com.drabelix.reader.startStandInServer
import org.jsoup.nodes.Document
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The online-translation dictionary entry looks the text up on the server (the stand-in's translation is plain: the same text). */
@RunWith(RobolectricTestRunner::class)
class OnlineTranslationTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandInServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun onlineEntryShowsTranslatedText() {
        var result: OptionResult<Pair<Dictionary, Document?>>? = null
        // The result arrives through the callback, so the test waits with idleUntil until it is
        // set.
        DictionaryViewModel().findDocumentByInput(Dictionary.onlineDictionary, "lighthouse keeper") { result = it }
        idleUntil { result != null }
        val (dictionary, document) = (result as OptionSuccess).data!!
        // The callback hands back the same online dictionary it was asked about, paired with the
        // document.
        assertEquals(Dictionary.onlineDictionary, dictionary)
        assertEquals("lighthouse keeper", document!!.selectFirst("body > p")!!.text())
    }
}
