/*
 * Opens LoginPhoneActivity through LoginHelper against a StandInServer. startStandInServer also
 * sets this server as WeChat's OAuth host, and the account is cleared before each test. The tests
 * cover phone code login, QQ cancel and repeated QQ login, WeChat login through the SDK's channel,
 * and the privacy policy dialog. Each screen in a chain is built from the intent its predecessor
 * started, read with shadowOf(app).nextStartedActivity. Work that waits on the server is awaited
 * with idleUntil.
 */
package com.drabelix.reader.account

import android.app.Activity
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drabelix.reader.component.dialog.WebDialog
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.idleUntil
import com.drabelix.reader.startStandInServer
import com.drabelix.reader.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** Phone sign-in against the stand-in server: a code is sent to the phone, then it logs in. */
@RunWith(RobolectricTestRunner::class)
class LoginPhoneActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandInServer()
        UserUsageConfig.account = null
    }

    @After
    fun tearDown() = server.stop()

    private val app get() = RuntimeEnvironment.getApplication()

    /** The phone login screen, by the route the settings' account header takes. */
    private fun openLogin(): ActivityController<LoginPhoneActivity> {
        // A bare Activity serves only as LoginHelper's host. The intent it starts is then taken to
        // build the login screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginHelper(host).loginByPhone()
        return Robolectric.buildActivity(LoginPhoneActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    @Test
    fun getsCodeAndLogsIn() {
        val activity = openLogin().get()
        val binding = activity.binding

        binding.phoneValue.setText("13812345678")
        binding.verifyTip.performClick()
        // The server keeps the code it issued for the number, so the test can type it in once it
        // exists.
        idleUntil { server.verificationCode("13812345678") != null }
        binding.verifyValue.setText(server.verificationCode("13812345678"))
        binding.protocolCheck.isChecked = true
        binding.loginPhone.performClick()
        idleUntil { UserUsageConfig.account != null }

        val account = UserUsageConfig.account
        assertNotNull(account)
        assertEquals("13812345678", account!!.phoneNumber)
        // The local account must be the server's only account, matched by id.
        assertEquals(server.accounts().single().get("id").asString, account.id)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qqLogsInOneAccountAndCancelChangesNothing() {
        val screen = openLogin()
        val login = screen.get()
        login.binding.loginQq.performClick()
        var qq = Robolectric.buildActivity(LoginQqActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Cancelling the dialog, rather than pressing a button, is how the user backs out.
        ShadowAlertDialog.getLatestAlertDialog().cancel() // the user backs out of QQ's page
        idleUntil { qq.isFinishing }
        assertEquals("已取消QQ授权", ShadowToast.getTextOfLatestToast())
        assertTrue(qq.isFinishing)
        assertNull(UserUsageConfig.account)

        // Each round opens a new LoginQqActivity from the intent the tap starts.
        repeat(2) { // the same QQ user twice: one account
            login.binding.loginQq.performClick()
            qq = Robolectric.buildActivity(LoginQqActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { qq.isFinishing }
        }
        // single() proves that two logins by the same QQ user made one account, not two.
        val account = server.accounts().single()
        assertEquals(account.get("id").asString, UserUsageConfig.account!!.id)
        assertEquals(account.get("openIdQQ").asString, UserUsageConfig.account!!.openIdQQ)
        // Resuming the login screen while signed in makes it finish.
        screen.pause().resume() // back on the login screen, signed in: it closes
        assertTrue(login.isFinishing)
    }

    @Test
    fun wechatLogsIn() {
        val login = openLogin().get()
        // WeChat is installed: the package with the signature the SDK checks
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String))
        })
        login.binding.loginWechat.performClick()
        val wechat = Robolectric.buildActivity(LoginWechatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // LoginWechatActivity finishes at once after starting the request. The next started
        // activity is that request, aimed at the WeChat package.
        assertTrue(wechat.isFinishing)
        val request = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", request.component!!.packageName)

        // WXEntryActivity sends the code to the server through Preferences.wechatApiHost, which
        // setUp pointed at this server. The test waits until that activity finishes.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswers(request, server.wechatCode("wx-user")))
            .setup().get()
        idleUntil { entry.isFinishing }
        assertEquals(server.accounts().single().get("openIdWechat").asString, UserUsageConfig.account!!.openIdWechat)
    }

    /** The WeChat app's part: it answers the request, authorised with [code], through the SDK's channel to the app's answer screen. */
    private fun wechatAnswers(request: Intent, code: String): Intent {
        // The state is copied from the request so WXEntryActivity sees the same option the login
        // screen sent. That option decides between login and bind.
        val resp = SendAuth.Resp().apply { this.code = code; state = SendAuth.Req(request.extras).state }
        // Reports the WeChat package name, so the SDK's channel sends the answer as if it came
        // from that app.
        val wechat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        // MMessageActV2.send starts an activity in the app named by targetPkgName, carrying the
        // response bundle. The test takes that intent to build WXEntryActivity.
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + LoginWechatActivity.WX_APP_ID
            bundle = Bundle().also { resp.toBundle(it) }.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun privacyPolicyOpensServersPage() {
        val controller = openLogin()
        val login = controller.get()
        login.binding.privacyPolicy.performClick()
        // The dialog's WebView exists only once the fragment's view is created.
        idleUntil { login.supportFragmentManager.findFragmentByTag("privacyPolicy")?.view != null }
        val dialog = login.supportFragmentManager.findFragmentByTag("privacyPolicy") as WebDialog
        // lastLoadedUrl holds the page the dialog asked the WebView to load.
        val url = shadowOf(dialog.binding.articleContent.findWebView()!!).lastLoadedUrl
        assertEquals(server.url + "/agreement/privacy.html", url)
        // Fetching the URL checks that the server really serves the privacy page at that address.
        OkHttpUtils.client.newCall(Request.Builder().url(url).build()).execute().use {
            assertTrue(it.body!!.string().contains("隐私政策"))
        }
        // Recreated while open (a rotation), the dialog shows the same page again.
        controller.recreate()
        // After recreate the fragment is looked up again by its tag in the new activity.
        val again = controller.get().supportFragmentManager.findFragmentByTag("privacyPolicy") as WebDialog
        assertEquals(url, shadowOf(again.binding.articleContent.findWebView()!!).lastLoadedUrl)
    }

    /**
     * A depth-first search over the view tree. It returns the first WebView in child order, or
     * null if there is none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }
}
