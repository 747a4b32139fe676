/*
 * Drives MainActivity to the WebDAV settings and reaches the form's view binding through
 * SettingFragment's child fragments. It runs the connection test against an RcloneWebDav server
 * kept in a temporary folder. The nested test helper fills the URL, user and password, clears the
 * status, clicks the test button and polls for up to 20 seconds. The wrong password comes first,
 * so the assertions can show that nothing was stored and the sync bar stayed hidden before the
 * passing attempt.
 */
package com.drabelix.reader.ui.menu.setting

import android.view.View
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.sync.RcloneWebDav
import com.drabelix.reader.sync.click
import com.drabelix.reader.ui.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Settings → sync strategy WebDAV: the connection test against a real WebDAV server (rclone); the
 * settings are stored only when it succeeds, and a wrong password shows the failure message.
 */
@RunWith(RobolectricTestRunner::class)
class SettingWebDavFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * The server is created on first use, inside a folder from the rule's temporary directory.
     */
    private val server by lazy { RcloneWebDav(tmp.newFolder("dav")) }

    @After
    fun tearDown() = server.close()

    @Test
    fun connectionTestStoresTheSettingsOnlyOnSuccess() {
        UserUsageConfig.isAgreePolicy = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        main.click(R.id.nav_setting)
        main.click(R.id.btn_webdav)
        // single() fails the test unless exactly one SettingFragment and, inside it, exactly one
        // SettingWebDavFragment are attached.
        val form = main.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<SettingWebDavFragment>().single().binding
        val state = form.syncTestStateTitle

        fun test(password: String, expected: Int) {
            form.syncWebdavNet.setText(server.url)
            form.syncWebdavUsername.setText("u")
            form.syncWebdavPassword.setText(password)
            // The status is cleared so the loop below waits for this click's outcome.
            state.text = ""
            form.btnSyncTest.performClick()
            val end = System.currentTimeMillis() + 20_000
            // Polls in 20 ms steps, idling the main looper each time, until a status appears or 20
            // seconds pass.
            while (state.text.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
            // Compared with the string resource, so the check does not depend on the literal
            // wording.
            assertEquals(main.getString(expected), state.text.toString())
        }

        test("wrong", R.string.sync_test_fail)
        assertFalse(UserUsageConfig.webDavConnected)
        assertEquals("", UserUsageConfig.webDavCloud)
        assertEquals(-1, UserUsageConfig.syncType)
        assertEquals(View.GONE, main.findViewById<View>(R.id.sync_bar)!!.visibility)

        // This step relies on the server accepting user u with password p.
        test("p", R.string.sync_test_success)
        assertTrue(UserUsageConfig.webDavConnected)
        assertEquals(server.url, UserUsageConfig.webDavCloud)
        assertEquals("u", UserUsageConfig.webDavUsername)
        assertEquals("p", UserUsageConfig.webDavPassword)
        // syncType 0 goes with WebDAV here, where the S3 test expects 1.
        assertEquals(0, UserUsageConfig.syncType)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.sync_bar)!!.visibility)
        // A successful test also leaves a reader directory in the server root.
        assertTrue(File(server.root, "reader").isDirectory)
    }
}
