package com.drabelix.reader.account

import android.app.Activity
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.idleUntil
import com.drabelix.reader.startStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    @Test
    fun getsCodeAndLogsIn() {
        // the route the settings' account header takes
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginHelper(host).loginByPhone()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(LoginPhoneActivity::class.java, intent).setup().get()
        val binding = activity.binding

        binding.phoneValue.setText("13812345678")
        binding.verifyTip.performClick()
        idleUntil { server.verificationCode("13812345678") != null }
        binding.verifyValue.setText(server.verificationCode("13812345678"))
        binding.protocolCheck.isChecked = true
        binding.loginPhone.performClick()
        idleUntil { UserUsageConfig.account != null }

        val account = UserUsageConfig.account
        assertNotNull(account)
        assertEquals("13812345678", account!!.phoneNumber)
        assertEquals(server.accounts().single().get("id").asString, account.id)
        assertTrue(activity.isFinishing)
    }
}
