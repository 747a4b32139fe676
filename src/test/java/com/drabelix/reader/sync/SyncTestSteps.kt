package com.drabelix.reader.sync

import android.app.Activity
import android.view.View
import androidx.lifecycle.ViewModelProvider
import baidu.BaiduPanStandIn
import com.drabelix.reader.R
import com.drabelix.reader.component.view.progress.SyncProgress
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.viewModel.SyncViewModel
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModelTest
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/* Steps the sync tests share: waiting, importing a book, tapping sync in Settings, switching to another device. */

internal fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Idles the main looper until [done], at most 30 s. */
internal fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) { Thread.sleep(10); ShadowLooper.idleMainLooper() }
    assertTrue("in time", done())
}

/** Taps [id] once past the anti-shake interval of the buttons (300 ms of wall clock). */
internal fun Activity.click(id: Int) {
    Thread.sleep(310)
    findViewById<View>(id)!!.performClick()
    ShadowLooper.idleMainLooper()
}

/** Writes an EPUB titled [title] into [epub] and imports it as the import screen does; returns its MD5. */
internal fun importEpub(epub: File, title: String): String {
    ImportBookViewModelTest.writeEpub(epub, title)
    var imported = false
    ImportBookViewModel().apply { importState.observeForever { if (it is ImportSuccess) imported = true } }
        .importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
    waitFor { imported }
    return Md5Utils.getMd5String(epub)
}

/** Settings -> sync now, until it ends (at most 60 s); each state up to the end with the count and progress the sync bar then shows. */
internal fun MainActivity.syncFromSettings(): List<Pair<SyncState, String>> {
    click(R.id.nav_setting)
    val seen = ArrayList<Pair<SyncState, String>>()
    val bar = findViewById<SyncProgress>(R.id.sync_progress)!!.binding
    ViewModelProvider(this)[SyncViewModel::class.java].syncState.observeForever {
        seen += it to "${bar.number.text} ${bar.progress.getProgressPercentage().toInt()}%"
    }
    seen.clear() // the state a former sync left behind
    click(R.id.sync_btn)
    val ended = { seen.indexOfFirst { it.first is SyncComplete || it.first is SyncFail } }
    repeat(6000) { if (ended() < 0) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
    assertTrue("in time", ended() >= 0)
    return seen.subList(0, ended() + 1)
}

/** Puts this device's database, files and cache (all but its settings) away in [keep], then brings back [from]'s, or none (a fresh install). */
internal fun switchDevice(keep: File, from: File? = null) {
    BookDatabase.database.close()
    resetInstance()
    val app = RuntimeEnvironment.getApplication()
    listOf(app.getDatabasePath("x").parentFile!!, File(FileConfig.filesDir), File(FileConfig.cacheDir)).forEachIndexed { i, dir ->
        dir.listFiles()!!.filter { it.name != "mmkv" }.forEach { it.renameTo(File(keep, "$i/${it.name}").apply { parentFile!!.mkdirs() }) }
        File(from ?: return@forEachIndexed, "$i").listFiles()?.forEach { it.renameTo(File(dir, it.name)) }
    }
}

/** Starts the Baidu Netdisk stand-in on a free local port, keeping its files in [dir], and points the app's Baidu hosts at it. */
internal fun startBaiduPan(dir: File): BaiduPanStandIn = BaiduPanStandIn(dir).start("127.0.0.1", 0).also {
    Preferences.baiduOpenApiHost = it.url
    Preferences.baiduPanHost = it.url
    Preferences.baiduPcsHost = it.url
}

/** Where [page] redirects to (its Location header), as the Baidu stand-in's authorize page answers with the code. */
internal fun redirectLocation(page: String): String = (URL(page).openConnection() as HttpURLConnection).run {
    instanceFollowRedirects = false
    getHeaderField("Location").also { disconnect() }
}
