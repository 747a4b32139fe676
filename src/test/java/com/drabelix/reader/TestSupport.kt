package com.drabelix.reader

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.AccountService
import com.drabelix.reader.ui.home.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.nio.file.Files
import java.time.Duration

// Setup and waiting shared by the tests.

/** Each test on its own database file, closed after it. */
class FreshDatabase : ExternalResource() {
    override fun before() = resetInstance()

    override fun after() {
        BookDatabase.database.close()
        resetInstance()
    }
}

/** The stand-in server on a free port over a new folder; Preferences.serverBaseUrl (and WeChat's OAuth host) point at it. */
fun startStandInServer(): StandInServer =
    StandInServer(Files.createTempDirectory("server").toFile()).start("127.0.0.1", 0).also {
        Preferences.serverBaseUrl = it.url
        Preferences.wechatApiHost = it.url
    }

/** Signs in on the server by phone, as the phone login screen does: a code is sent, then it logs in. */
fun signInByPhone() = runBlocking {
    val service = AccountService()
    val code = (service.getVerificationCode("13812345678") as RequestSuccess).data!!
    UserUsageConfig.account = (service.loginByPhone("13812345678", null, code) as RequestSuccess).data
}

/** A frame's time: idling the looper by it lets layout passes run too. */
val FRAME_TIME: Duration = Duration.ofMillis(16)

/** Runs the main looper (by a [frame] of clock time each round, if given) until [done], for at most [millis]. */
fun idleUntil(millis: Long = 10_000, frame: Duration? = null, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        if (frame == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(frame)
        Thread.sleep(10)
    }
}

/** [idleUntil] for at most 20 s, then fails with [what] unless [done]. */
fun waitFor(what: String, frame: Duration? = null, done: () -> Boolean) {
    idleUntil(20_000, frame, done)
    assertTrue(what, done())
}

/** Taps the cover of the one book on MainActivity's bookshelf; returns the reader intent the tap starts, checked to be for [md5]. */
fun tapBookOnShelf(md5: String, frame: Duration? = null): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    val shelf = main.get().findViewById<RecyclerView>(R.id.bookshelf)!!
    waitFor("book on the shelf", frame) { shelf.measure(0, 0); shelf.layout(0, 0, 1080, 1920); shelf.childCount > 0 }
    shelf.getChildAt(0).findViewById<View>(R.id.cover)!!.performClick()
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(md5, intent.getStringExtra("bookMD5"))
    main.pause().stop().destroy()
    return intent
}
