// Stand-in for the QQ Connect SDK (com.tencent.tauth), which is not served: the members the app calls.
// login asks on a plain dialog, as the QQ app's authorisation page would, and answers the listener as
// the SDK does: 同意 completes with the device's QQ user's openid for the app id (made once, kept in the
// app's preferences) and a new access token; 拒绝 is an error; backing out (cancel) is a cancel.
package com.tencent.tauth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import org.json.JSONObject
import java.util.UUID

class Tencent private constructor(private val appId: String, private val context: Context) {

    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        AlertDialog.Builder(activity)
            .setTitle("QQ授权登录")
            .setMessage("${activity.applicationInfo.loadLabel(activity.packageManager)}申请获得你的QQ信息（$scope）")
            .setPositiveButton("同意") { _, _ ->
                listener.onComplete(JSONObject().put("ret", 0).put("openid", openId()).put("access_token", newId())
                    .put("expires_in", 7776000))
            }
            .setNegativeButton("拒绝") { _, _ -> listener.onError(UiError(-1, "用户拒绝授权", null)) }
            .setOnCancelListener { listener.onCancel() }
            .show()
        return 0
    }

    private fun openId(): String {
        val prefs = context.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE)
        return prefs.getString(appId, null) ?: newId().also { prefs.edit().putString(appId, it).apply() }
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").uppercase()

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent(appId, context.applicationContext)
    }
}

interface IUiListener {
    fun onComplete(response: Any?)

    fun onError(error: UiError)

    fun onCancel()
}

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?)
