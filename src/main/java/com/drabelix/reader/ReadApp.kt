/*
 * Sets up process-wide services when the app starts and exposes the instance statically. onCreate
 * runs them in order: utilities, debug logging, MMKV storage with old SharedPreferences merged in,
 * routing, analytics pre-init and the registerToWx call, PDF resources, then text-to-speech.
 */
package com.drabelix.reader

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.account.LoginWechatActivity
import com.drabelix.reader.config.MMKVManager
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.SpeechUtils
import com.tencent.mmkv.MMKV
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.umeng.commonsdk.UMConfigure
import timber.log.Timber

class ReadApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppUtils.init(this)
        // Reading the lateinit app before this line runs throws an exception.
        app = this

        initTimber()

        initMMKV()
        initSDK()
        PDFBoxResourceLoader.init(this)
        SpeechUtils.initTTS()
    }

    private fun initTimber() {
        Timber.plant(Timber.DebugTree())
    }

    private fun initMMKV() {
        MMKV.initialize(this)
        // MMKV.initialize must run before the merge, because MMKV cannot be used until it is
        // initialized.
        importSharedPreferences()
    }

    private fun importSharedPreferences() {
        MMKVManager.mergeUserUsageSp(this)
        MMKVManager.mergePreferencesSp(this)
    }

    private fun initSDK() {
        ARouter.openLog()
        ARouter.openDebug()
        ARouter.init(this)
        UMConfigure.preInit(this,"YOUR_UMENG_APPKEY","oppo")
        LoginWechatActivity.registerToWx(this)
    }

    companion object {
        lateinit var app: ReadApp
            private set
    }
}
