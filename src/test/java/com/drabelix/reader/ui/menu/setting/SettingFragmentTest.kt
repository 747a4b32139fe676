/*
 * Covers MainActivity's Settings tab under Robolectric. Each test opens the tab with settings(),
 * taps controls with the click extension and checks the stored configuration, toasts, started
 * activities and dialogs. Some checks follow a setting onto other screens: the dark theme into
 * DictionaryActivity and the file-format switch onto the bookshelf grid. Cache cleaning is also
 * checked against the sync state held by SyncViewModel.
 */
package com.drabelix.reader.ui.menu.setting

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.WebDialog
import com.drabelix.reader.config.AppConfig
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Account
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.viewModel.SyncViewModel
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.menu.setting.dictionary.DictionaryActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    /** MainActivity opened on its Settings tab. */
    private fun settings(): ActivityController<MainActivity> {
        // Set before setup() builds the activity; the looper is idled before the Settings tab is
        // tapped.
        UserUsageConfig.isAgreePolicy = true
        return Robolectric.buildActivity(MainActivity::class.java).setup().also {
            ShadowLooper.idleMainLooper()
            it.get().click(R.id.nav_setting)
        }
    }

    /**
     * Sleeps, taps the view with [id] and idles the main looper, so the click's posted work, such
     * as a fragment switch, has run when it returns.
     */
    private fun AppCompatActivity.click(id: Int) {
        Thread.sleep(310) // past the anti-shake interval of the buttons, which reads the wall clock
        findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * True when the night bits of uiMode equal UI_MODE_NIGHT_YES; the mask leaves out the other
     * uiMode fields.
     */
    private fun AppCompatActivity.isNight() =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @Test
    fun darkThemeAppliesToMainAndLaterScreens() {
        settings().use { controller ->
            assertFalse(controller.get().isNight())
            controller.get().click(R.id.theme_dark)
            // The stored night mode expected after choosing the dark theme; the activity must then
            // report night mode too.
            assertEquals(2, Preferences.localNightMode)
            val main = controller.get()
            assertTrue(main.isNight())
            main.click(R.id.dictionary_manage)
            // Built from the intent the tap started, so this checks that a screen opened later
            // also starts in night mode.
            val dictionary = Robolectric.buildActivity(DictionaryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            assertTrue(dictionary.isNight())
        }
    }

    @Test
    fun volumeKeyModeIsStoredForTheReaders() {
        settings().use { controller ->
            controller.get().click(R.id.volume_key_control_fling_scroll)
            // Each choice is written to UserUsageConfig as soon as it is tapped, with no save
            // step.
            assertEquals(2, UserUsageConfig.volumeKeyControlMode)
            controller.get().click(R.id.volume_key_control_none)
            assertEquals(0, UserUsageConfig.volumeKeyControlMode)
        }
    }

    @Test
    fun accountHeaderShowsTheLoggedInUser() {
        // An account with only a phone number; the header masks it, keeping the first three and
        // last four digits: 13812345678 becomes 138****5678.
        UserUsageConfig.account = Account("a1", phoneNumber = "13812345678")
        try {
            settings().use { controller ->
                val main = controller.get()
                assertEquals("138****5678", main.findViewById<TextView>(R.id.account_nick_name)!!.text.toString())
                assertEquals(View.VISIBLE, main.findViewById<View>(R.id.account_manage)!!.visibility)
            }
        } finally {
            // Reset even when an assertion fails, since the account is set on the shared
            // UserUsageConfig.
            UserUsageConfig.account = null
        }
    }

    @Test
    fun fileFormatSwitchHidesTheFormatOnTheShelf() {
        runBlocking(Dispatchers.IO) {
            // A TXT book, so the shelf has one row whose type label can be checked.
            BookDatabase.database.bookDao().insertBook(
                Book("md5", "Novel", bookType = Book.BookType.TXT, editable = true, operate = Operate(type = OperateType.CREATE))
            )
        }
        settings().use { controller ->
            val main = controller.get()
            // Setting isChecked fires the switch's change listener, just as a user toggle would.
            main.findViewById<Switch>(R.id.show_file_format_switch)!!.isChecked = false
            main.click(R.id.nav_book)
            val shelf = main.findViewById<RecyclerView>(R.id.bookshelf)!!
            // Waits up to 100 × 20 ms for the shelf to load its row, then lays the list out so row
            // 0 exists.
            repeat(100) { if (shelf.adapter!!.itemCount == 0) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
            shelf.measure(0, 0); shelf.layout(0, 0, 1000, 2000)
            assertEquals(View.GONE, shelf.getChildAt(0).findViewById<View>(R.id.type)!!.visibility)
        }
    }

    @Test
    fun builtInDictionarySwitchIsStored() {
        settings().use { controller ->
            controller.get().findViewById<Switch>(R.id.dictionary_use_build_in_switch)!!.isChecked = false
            // Stored straight from the switch, with no save step.
            assertFalse(Preferences.dictionaryUseBuildIn)
        }
    }

    @Test
    fun syncNowWithNoSyncPlaceAsksToChooseOne() {
        settings().use { controller ->
            controller.get().click(R.id.sync_btn)
            // With no sync place chosen, the sync button only shows this toast.
            assertEquals("请先选择同步方式", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun cacheSizeShownAndCleanedButNotDuringSync() {
        // 2048 bytes in the cache directory, shown as "2.0 KB" (2048 / 1024).
        File(FileConfig.cacheDir, "page.bin").writeBytes(ByteArray(2048))
        settings().use { controller ->
            val main = controller.get()
            val size = { main.findViewById<TextView>(R.id.file_size)!!.text.toString() }
            assertEquals("2.0 KB", size())
            // While sync has started, the clean button must refuse with a toast and keep the file;
            // after resetSyncState the same tap deletes it and the size reads "0 B".
            ViewModelProvider(main)[SyncViewModel::class.java].switchSyncState(SyncStart)
            ShadowLooper.idleMainLooper()
            main.click(R.id.btn_cache_clean)
            assertEquals("正在同步中，请稍后清理缓存", ShadowToast.getTextOfLatestToast())
            assertTrue(File(FileConfig.cacheDir, "page.bin").exists())
            ViewModelProvider(main)[SyncViewModel::class.java].resetSyncState()
            ShadowLooper.idleMainLooper()
            main.click(R.id.btn_cache_clean)
            assertFalse(File(FileConfig.cacheDir, "page.bin").exists())
            assertEquals("0 B", size())
        }
    }

    @Test
    fun agreementPrivacyAndFilingOpenTheirWebDialog() {
        settings().use { controller ->
            val main = controller.get()
            // Each link's view id paired with the URL its web dialog must load.
            listOf(
                R.id.user_pact to AppConfig.membershipAgreementUrl,
                R.id.privacy_policy to AppConfig.privacyPolicyUrl,
                R.id.filing to "https://beian.miit.gov.cn",
            ).forEach { (link, url) ->
                main.click(link)
                val dialog = main.supportFragmentManager.findFragmentByTag(WebDialog.TAG) as WebDialog
                // Depth-first search of the dialog's view tree for the first WebView, since the
                // WebView may sit anywhere in the dialog's layout.
                fun webView(v: View): WebView? = v as? WebView
                    ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
                assertEquals(url, shadowOf(webView(dialog.requireView())!!).lastLoadedUrl)
                // Dismissed at once, so the next findFragmentByTag finds the new dialog, not this
                // one.
                dialog.dismissNow()
            }
        }
    }

    @Test
    fun emailContactOpensMailtoWithAddressAndSubject() {
        settings().use { controller ->
            controller.get().click(R.id.contact_us_email)
            // The mail intent is wrapped in a chooser; its EXTRA_INTENT must be an ACTION_SENDTO
            // mailto with the address in EXTRA_EMAIL and the subject set.
            val chooser = shadowOf(controller.get()).nextStartedActivity
            val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("mailto:feedback@reader.example", mail.dataString)
            assertArrayEquals(arrayOf("feedback@reader.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertEquals("答案阅读反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        }
    }
}
