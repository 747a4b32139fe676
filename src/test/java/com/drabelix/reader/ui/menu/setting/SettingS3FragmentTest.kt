/*
 * Drives MainActivity under Robolectric to the S3 sync settings and runs the connection test
 * against a local S3Server that lives in a temporary folder. After each attempt it checks the
 * status text and the S3 values in UserUsageConfig. The local test helper fills the four fields,
 * clears the status, clicks the test button and polls until a status appears. Two failing attempts
 * come before the passing one, so the test can show that nothing was stored until a test
 * succeeded.
 */
package com.drabelix.reader.ui.menu.setting

import android.widget.EditText
import android.widget.TextView
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.sync.S3Server
import com.drabelix.reader.sync.click
import com.drabelix.reader.ui.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Settings -> sync "S3": the connection test against a real S3 server; the settings are stored only when it passes. */
@RunWith(RobolectricTestRunner::class)
class SettingS3FragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: S3Server

    @Before
    fun setUp() {
        // Each test gets a fresh server in its own folder, and tearDown stops it.
        server = S3Server(tmp.newFolder()).start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun connectionTestStoresTheSettingsOnlyOnSuccess() {
        UserUsageConfig.isAgreePolicy = true
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            // Read again on every call, because the status view's text changes after each click.
            val state = { main.findViewById<TextView>(R.id.sync_test_state_title)!!.text.toString() }
            fun test(secretKey: String, bucket: String): String {
                listOf(R.id.sync_s3_net to server.endpoint, R.id.sync_s3_access_key to S3Server.ACCESS_KEY,
                    R.id.sync_s3_secret_key to secretKey, R.id.sync_s3_bucket_name to bucket)
                    .forEach { (id, text) -> main.findViewById<EditText>(id)!!.setText(text) }
                // The status is cleared first so the poll below waits for this attempt's result
                // and does not read the previous one.
                main.findViewById<TextView>(R.id.sync_test_state_title)!!.text = ""
                main.click(R.id.btn_sync_test)
                // Polls up to 1000 rounds of 10 ms, about 10 seconds. Each round idles the main
                // looper so a result posted to it can land, and rounds after the text appears do
                // nothing.
                repeat(1000) { if (state().isEmpty()) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
                return state()
            }
            ShadowLooper.idleMainLooper()
            main.click(R.id.nav_setting)
            main.click(R.id.btn_s3)
            assertEquals("连接失败", test("wrong-secret", S3Server.BUCKET))
            assertEquals("连接失败", test(S3Server.SECRET_KEY, "no-such-bucket"))
            // Neither the wrong secret nor the unknown bucket stores anything: the connected flag
            // stays false, the secret key stays empty and syncType keeps -1.
            assertFalse(UserUsageConfig.s3Connected)
            assertEquals("", UserUsageConfig.s3SecretKey)
            assertEquals(-1, UserUsageConfig.syncType)

            assertEquals("连接成功", test(S3Server.SECRET_KEY, S3Server.BUCKET))
            assertTrue(UserUsageConfig.s3Connected)
            assertEquals(listOf(server.endpoint, S3Server.ACCESS_KEY, S3Server.SECRET_KEY, S3Server.BUCKET),
                listOf(UserUsageConfig.s3Endpoint, UserUsageConfig.s3AccessKey, UserUsageConfig.s3SecretKey, UserUsageConfig.s3BucketName))
            // syncType 1 goes with S3 here, where the WebDAV test expects 0.
            assertEquals(1, UserUsageConfig.syncType)
        }
    }
}
