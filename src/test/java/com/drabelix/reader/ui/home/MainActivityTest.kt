/*
 * Drives MainActivity under Robolectric through a few helpers. start sets the policy flag and
 * builds the activity, shown and text read its state, and click taps a view. The tests cover
 * start-up work done before any activity exists, the policy dialog's refuse and agree paths, and
 * bottom-tab switching with the settings switches that hide tabs. They also cover each tab's
 * more-menu entries and a file opened from another app that ends up on the bookshelf.
 * UserUsageConfig.isAgreePolicy is shared state that each launch reads, so start writes it before
 * building. Each helper idles the main looper after acting so posted work has run before the
 * asserts.
 */
package com.drabelix.reader.ui.home

import android.Manifest
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.drabelix.reader.R
import com.drabelix.reader.account.LoginWechatActivity
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.importFile.ImportFileActivity
import com.drabelix.reader.ui.importFile.ImportFragment
import com.drabelix.reader.ui.menu.bookshelf.BookshelfFragment
import com.drabelix.reader.ui.menu.rss.RssFragment
import com.drabelix.reader.ui.menu.setting.SettingFragment
import com.drabelix.reader.ui.menu.storage.StorageFragment
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The Robolectric application, used for colours, permission grants, the latest popup window,
     * the content resolver and the cache directory.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The policy flag is written before the build so that this launch sees it; with agreed = false
     * the policy dialog appears. setup() takes the activity through create, start and resume, and
     * idling the looper lets posted fragment work finish. Callers close the controller with use.
     */
    private fun start(intent: Intent? = null, agreed: Boolean = true): ActivityController<MainActivity> {
        UserUsageConfig.isAgreePolicy = agreed
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Null when nothing is in fragment_container.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Fails through !! when the id is not in the activity's layout.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun MainActivity.click(id: Int) {
        Thread.sleep(310) // past the anti-shake interval of the buttons, which reads the wall clock
        findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Collects the non-blank texts of all shown TextViews, depth first. A hidden or blank TextView
     * gives an empty list, a ViewGroup recurses into its children in index order, and any other
     * view gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** "All files access", which the import flows check for on Android 11 and later. */
    private fun grantAllFilesAccess() {
        // Gives the shadow environment an external storage directory and grants the permission
        // through the shadow application, so the import paths find storage they may read.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    @Test
    fun startRunsAppStepsAndOpensOnBookshelf() {
        // These run before any activity is built, so they check work done while the application
        // was created: a logging tree, LoginWechatActivity.api, and PDFBox resources.
        assertTrue(Timber.treeCount > 0)
        assertNotNull(LoginWechatActivity.api)
        assertTrue(PDFBoxResourceLoader.isReady())
        start().use { controller ->
            val activity = controller.get()
            // With no tab chosen, the title and fragment are those of the bookshelf.
            assertEquals("书架", activity.text(R.id.title_main))
            assertTrue(activity.shown() is BookshelfFragment)
            // Printed for reading the test log only; nothing is asserted on it.
            println("Main screen shows: ${activity.shown()!!.javaClass.simpleName} with ${texts(activity.window.decorView)}")
        }
    }

    @Test
    fun policyDialogUntilAgreed() {
        // The first AlertDialog among the activity's fragments, or null when none is showing.
        fun policy(activity: MainActivity) = activity.supportFragmentManager.fragments.filterIsInstance<AlertDialog>().firstOrNull()
        // Refusing the policy finishes the activity.
        start(agreed = false).use { controller ->
            val dialog = policy(controller.get())!!
            dialog.requireView().findViewById<View>(R.id.negativeBtn)!!.performClick()
            assertTrue(controller.get().isFinishing)
        }
        // This launch is built directly instead of through start, so the flag stays false as the
        // refusal left it and the dialog shows again. Agreeing sets the flag and leads to a log
        // under the tag UMConfigure that starts with "init".
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            policy(controller.get())!!.requireView().findViewById<View>(R.id.positiveBtn)!!.performClick()
            assertTrue(UserUsageConfig.isAgreePolicy)
            assertTrue(ShadowLog.getLogsForTag("UMConfigure").any { it.msg.startsWith("init") })
        }
        // Now that the flag is true, a fresh launch shows no policy dialog.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            assertNull(policy(controller.get()))
        }
    }

    @Test
    fun bottomNavigationSwitchesTabsAndSettingsHideThem() {
        start().use { controller ->
            val activity = controller.get()
            // The tint expected on the selected tab icon. PorterDuffColorFilter equality compares
            // colour and mode, so the assert below can compare with a new instance.
            val selected = PorterDuffColorFilter(app.getColor(R.color.color_text_selected), PorterDuff.Mode.SRC_ATOP)
            // Each tab click must change the title, the fragment in the container and the icon
            // tint together. The order ends back on the bookshelf.
            listOf(
                Triple(R.id.nav_storage, "书城", StorageFragment::class.java),
                Triple(R.id.nav_rss, "订阅", RssFragment::class.java),
                Triple(R.id.nav_setting, "设置", SettingFragment::class.java),
                Triple(R.id.nav_book, "书架", BookshelfFragment::class.java),
            ).forEach { (nav, title, fragment) ->
                activity.click(nav)
                assertEquals(title, activity.text(R.id.title_main))
                assertTrue(fragment.isInstance(activity.shown()))
                assertEquals(selected, activity.findViewById<ImageView>(nav)!!.colorFilter)
            }
            activity.click(R.id.nav_setting)
            // Setting isChecked fires the switches' change listeners without a click, and turning
            // both off must hide the storage and subscription tab icons.
            activity.findViewById<Switch>(R.id.show_storage_switch)!!.isChecked = false
            activity.findViewById<Switch>(R.id.show_rss_switch)!!.isChecked = false
            assertFalse(activity.findViewById<View>(R.id.nav_storage)!!.isShown)
            assertFalse(activity.findViewById<View>(R.id.nav_rss)!!.isShown)
        }
    }

    /**
     * Opens the current tab's more menu and returns its list. A RecyclerView makes its rows only
     * during layout, so the list is measured and laid out in a 1000 by 1000 box before its
     * children are read.
     */
    private fun MainActivity.moreMenu(): RecyclerView {
        click(R.id.btn_more)
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        return list
    }

    /**
     * One string per row, made of that row's visible texts joined with ", ".
     */
    private fun RecyclerView.items() = (0 until childCount).map { texts(getChildAt(it)).joinToString() }

    /**
     * Clicks the i-th laid-out row, then runs what the click posted.
     */
    private fun RecyclerView.tap(i: Int) {
        getChildAt(i).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun moreMenuOpensEachTabsFlowsAndTagButtonWithoutTags() {
        grantAllFilesAccess()
        start().use { controller ->
            val activity = controller.get()
            val shadow = shadowOf(activity)
            // The bookshelf menu has three entries. The first puts ImportFragment in its own
            // container, and the other two start pickers for a result that accept one MIME type
            // each.
            assertEquals(listOf("从手机导入", "从系统导入", "添加TXT"), activity.moreMenu().items())
            activity.moreMenu().tap(0)
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.import_fragment_container) is ImportFragment)
            activity.moreMenu().tap(1)
            // nextStartedActivityForResult removes the intent it returns, so each check sees the
            // intent from the tap just before it.
            assertEquals("*/*", shadow.nextStartedActivityForResult.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single())
            activity.moreMenu().tap(2)
            assertEquals("text/plain", shadow.nextStartedActivityForResult.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single())

            // The storage tab has four entries. The first opens a MaterialDialog, which is
            // dismissed so it does not stay as the latest dialog, and the third picks a JSON file.
            activity.click(R.id.nav_storage)
            assertEquals(listOf("添加网址", "网络导入书源", "本地导入书源", "分享书籍"), activity.moreMenu().items())
            activity.moreMenu().tap(0)
            assertTrue(ShadowDialog.getLatestDialog() is MaterialDialog)
            ShadowDialog.getLatestDialog().dismiss()
            activity.moreMenu().tap(2)
            assertEquals("application/json", shadow.nextStartedActivityForResult.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single())

            activity.click(R.id.nav_rss)
            assertEquals(listOf("添加订阅"), activity.moreMenu().items())

            activity.click(R.id.nav_book)
            // The shelf is empty here, so the tag button only shows a toast.
            activity.click(R.id.tag_select)
            assertEquals("暂无其他标签", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun openWithForwardsToMainActivityWhichImportsOnColdStart() {
        grantAllFilesAccess()
        // The content uri is served by the shadow resolver. Each open returns a new stream over
        // the cached file, and every query returns the cursor below.
        val novel = File(app.cacheDir, "novel.txt").apply { writeText("第一章 开始\n正文\n") }
        val uri = Uri.parse("content://documents/novel")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { novel.inputStream() }
        // A one-row cursor. DISPLAY_NAME is column 0 and other columns are -1, every string read
        // returns "novel.txt", and close does nothing.
        shadowOf(app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getString(columnIndex: Int) = "novel.txt"
            override fun close() = Unit
        })

        // The activity that receives ACTION_VIEW only forwards. It starts an intent with
        // ACTION_IMPORT and finishes.
        val trampoline = Robolectric.buildActivity(ImportFileActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        val forwarded = shadowOf(trampoline).nextStartedActivity
        assertTrue(trampoline.isFinishing)
        assertEquals(ImportFileActivity.ACTION_IMPORT, forwarded.action)

        // The forwarded intent launches MainActivity from cold, which must run the import on its
        // own.
        start(forwarded).use {
            // Room is queried on the IO dispatcher because it refuses the main thread.
            val books = { runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookList() } }
            // Waits up to about ten seconds (200 rounds of 50 ms), idling the main looper each
            // round so the import's main-thread steps can run. Once a book exists, the remaining
            // rounds do nothing.
            repeat(200) {
                if (books().isEmpty()) {
                    Thread.sleep(50)
                    ShadowLooper.idleMainLooper()
                }
            }
            // The title is the display name without its extension: "novel.txt" gives "novel".
            assertEquals("novel", books().single().title)
        }
    }
}
