/*
 * Drives AccountManageActivity under Robolectric for an account signed in by phone on a
 * StandInServer that is started before each test and stopped after it. Each check compares the
 * screen and UserUsageConfig.account with the record that server.accounts() holds. One test runs,
 * in order, a nickname edit, an avatar upload, a logout and a deletion; it restores the account
 * saved before logout so that it can reopen the screen. The other test binds QQ through
 * LoginQqActivity and checks that the phone binding stays.
 */
package com.drabelix.reader.account

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.idleUntil
import com.drabelix.reader.signInByPhone
import com.drabelix.reader.startStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import server.StandInServer
import java.io.File

/** Account management against the stand-in server, for an account signed in by phone. */
@RunWith(RobolectricTestRunner::class)
class AccountManageActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandInServer()
        signInByPhone()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads a field of the server's only account. It is null when the server has no account, more
     * than one, or no such field.
     */
    private fun onServer(key: String) = server.accounts().singleOrNull()?.get(key)?.asString

    @Test
    fun editsBindingsLogoutAndDeletion() {
        val app = RuntimeEnvironment.getApplication()
        var activity = Robolectric.buildActivity(AccountManageActivity::class.java).setup().get()
        // The middle four digits of the signed-in number 13812345678 are masked.
        assertEquals("138****5678", activity.binding.phoneState.text.toString())
        assertEquals("暂未绑定", activity.binding.qqState.text.toString())

        // nickname: edit, then the confirm icon
        activity.binding.accountNickName.requestFocus()
        activity.binding.accountNickName.setText("Reader")
        // The confirm action is the TextInputLayout's end icon, found by the Material library's
        // view id.
        activity.binding.accountNickNameInput
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon)!!.performClick()
        // The nickname change reaches UserUsageConfig only after the server call returns, so the
        // test waits before checking the server.
        idleUntil { UserUsageConfig.account?.nickName == "Reader" }
        assertEquals("Reader", onServer("nickName"))

        // avatar: the picked image goes up and comes back as the account's avatar
        ShadowEnvironment.addExternalDir("sdcard")
        // Sets the MANAGE_EXTERNAL_STORAGE app op to allowed for this app's uid and package.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // The image is written under FileConfig.cacheShare, and the content URI below is served
        // from this file.
        val png = File(FileConfig.cacheShare, "pick.png")
        png.writeBytes(android.util.Base64.decode(PNG_1X1, 0))
        activity.binding.accountAvatar.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://com.drabelix.reader.fileprovider/share/pick.png") // FileProvider names it, the stream is the file
        // The shadow content resolver returns this file's bytes for the URI, so reading the picked
        // image needs no real provider.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The avatar is set only once the upload has returned.
        idleUntil { UserUsageConfig.account?.avatar != null }
        val avatar = onServer("avatar")!!
        assertEquals(avatar, UserUsageConfig.account!!.avatar)
        // The part of the avatar URL after "/files/" names the stored file on the server. Its
        // bytes must equal the picked image exactly.
        assertTrue(server.file(avatar.substringAfter("/files/")).readBytes().contentEquals(png.readBytes()))

        // logout is local: the server keeps the account
        val account = UserUsageConfig.account
        activity.binding.accountLogout.performClick()
        assertNull(UserUsageConfig.account)
        assertTrue(activity.isFinishing)
        // The server still has its one account after the local logout.
        assertEquals(1, server.accounts().size)

        // deletion waits for the user's confirmation
        UserUsageConfig.account = account
        activity = Robolectric.buildActivity(AccountManageActivity::class.java).setup().get()
        activity.binding.accountEliminate.performClick()
        // Idling commits the dialog fragment. Until it is confirmed, the server still has the
        // account.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.accounts().size)
        // single() fails if the click showed no AlertDialog or more than one.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single()
        dialog.positiveBtn.performClick()
        // Confirming deletes the account on the server and clears the local one. The test waits
        // for the local side.
        idleUntil { UserUsageConfig.account == null }
        assertTrue(server.accounts().isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bindsQq() {
        // The manage screen is kept as a controller so it can be paused and resumed after the
        // bind.
        val manage = Robolectric.buildActivity(AccountManageActivity::class.java).setup()
        manage.get().binding.qqOption.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val qq = Robolectric.buildActivity(LoginQqActivity::class.java, intent).setup().get()
        // LoginQqActivity asks through an alert dialog, and its positive button authorises the
        // bind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { qq.isFinishing }
        // Pausing and resuming brings the manage screen back to the front, as happens after the QQ
        // screen closes.
        manage.pause().resume()

        assertEquals("已绑定", manage.get().binding.qqState.text.toString())
        assertEquals(UserUsageConfig.account!!.openIdQQ, onServer("openIdQQ"))
        // Binding QQ left the account's phone number unchanged.
        assertEquals("13812345678", onServer("phoneNumber"))
    }

    private companion object {
        const val PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
