/*
 * Runs the netdisk login from the Settings tab against a local pan server started per test in a
 * temporary folder. login() taps the button, builds BaiduLoginActivity from the intent that tap
 * launched and drives its WebViewClient with the authorize page and then the redirect. It hands
 * the activity's result back to MainActivity. The test checks the toast, the stored sync info and
 * the sync bar for a grant without and with netdisk, then logs out.
 */
package com.drabelix.reader.ui.menu.setting

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import baidu.BaiduPanStandIn
import com.drabelix.reader.R
import com.drabelix.reader.component.activity.BaiduLoginActivity
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.sync.click
import com.drabelix.reader.sync.redirectLocation
import com.drabelix.reader.sync.startBaiduPan
import com.drabelix.reader.ui.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Settings → Baidu Netdisk: the login button opens BaiduLoginActivity on the authorize page, its redirect
 * hands the code back (result 10003), the code becomes a token that is kept only when its scope holds
 * netdisk; logout drops it. Against the Baidu stand-in (stubs/baidu).
 */
@RunWith(RobolectricTestRunner::class)
class SettingBaiduFragmentTest {
    /**
     * A fresh folder per test for the pan server's files.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var pan: BaiduPanStandIn

    @Before
    fun setUp() {
        // A new server per test, stopped in tearDown; the policy flag is set before any activity
        // is built here.
        pan = startBaiduPan(tmp.newFolder("pan"))
        UserUsageConfig.isAgreePolicy = true
    }

    @After
    fun tearDown() = pan.stop()

    /**
     * A minimal main-frame GET with no redirect or gesture, enough to call
     * WebViewClient.shouldOverrideUrlLoading with a chosen URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Taps login, lets the stand-in answer the authorize page ([scope] as the user granted it) and returns the result. */
    private fun login(main: MainActivity, scope: String) {
        main.click(R.id.login_or_logout_btn)
        val started = shadowOf(main).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(BaiduLoginActivity::class.java, started.intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.baidu_login)!!
        val client = shadowOf(web).webViewClient
        // The first call passes the page the WebView loaded through the client, which must make
        // the WebView load it again with force_login added.
        client.shouldOverrideUrlLoading(web, request(shadowOf(web).lastLoadedUrl)) // force_login is added
        // Rewrites the granted scope in the loaded URL so the server answers as if the user
        // granted only [scope]; the scope asked for is "basic%2Cnetdisk", URL-encoded.
        val page = shadowOf(web).lastLoadedUrl.replace("scope=basic%2Cnetdisk", "scope=$scope")
        assertTrue(page, page.startsWith(pan.url + "/oauth/2.0/authorize?response_type=code") && page.endsWith("&force_login=1"))
        // redirectLocation gives where the server sends the browser for that page; the client must
        // intercept it by returning true, finish the activity and set result 10003.
        val redirect = redirectLocation(page)
        assertTrue(client.shouldOverrideUrlLoading(web, request(redirect)))
        assertTrue(activity.isFinishing)
        assertEquals(10003, shadowOf(activity).resultCode)
        // The login activity's result is delivered to MainActivity by hand through its shadow.
        shadowOf(main).receiveResult(started.intent, 10003, shadowOf(activity).resultIntent)
        // Waits up to 10 s for any toast; the test asserts on its text afterwards.
        val until = System.currentTimeMillis() + 10_000
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun loginKeepsANetdiskTokenOnlyAndLogoutDropsIt() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            ShadowLooper.idleMainLooper()
            main.click(R.id.nav_setting)
            main.click(R.id.btn_baidu)
            val button = main.findViewById<TextView>(R.id.login_or_logout_btn)!!
            assertEquals("登录网盘", button.text.toString())

            login(main, "basic")
            // A grant whose scope lacks netdisk is refused: nothing is stored and the sync bar
            // stays hidden.
            assertEquals("请授予读写权限", ShadowToast.getTextOfLatestToast())
            assertNull(UserUsageConfig.syncBaiduInfo)
            assertEquals(View.GONE, main.findViewById<View>(R.id.sync_bar)!!.visibility)

            // Cleared so the second login's wait needs a new toast.
            ShadowToast.reset()
            login(main, "basic%2Cnetdisk")
            assertEquals("授权成功", ShadowToast.getTextOfLatestToast())
            // The scope asked for as "basic%2Cnetdisk" is stored space-separated.
            assertEquals("basic netdisk", UserUsageConfig.syncBaiduInfo!!.scope)
            assertTrue(UserUsageConfig.baiduConnected)
            assertEquals(2, UserUsageConfig.syncType)
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.sync_bar)!!.visibility)
            assertEquals("退出登录", button.text.toString())

            // A single tap while logged in clears the stored info and the connected flag and
            // resets the button label.
            main.click(R.id.login_or_logout_btn)
            assertNull(UserUsageConfig.syncBaiduInfo)
            assertFalse(UserUsageConfig.baiduConnected)
            assertEquals("登录网盘", button.text.toString())
        }
    }
}
