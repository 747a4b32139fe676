/*
 * Wraps the Activity Result RequestPermission contract so that a single launcher can serve
 * repeated permission requests. request queues a result handler and launches the system prompt.
 * When the result arrives, every handler queued since the previous result receives that one
 * boolean and the queue is reset. The companion helpers classify a permission's current state and
 * open the app's system details page. They are used by PermissionRequesterUtils.
 */
package com.drabelix.reader.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.drabelix.reader.ReadApp

class PermissionRequester(activityResultCaller: ActivityResultCaller) {

    companion object {
        const val SCHEME_PACKAGE = "package"

        @JvmStatic
        fun checkPermissionState(activity: Activity, permission: String): PermissionState {
            // Granted maps to GRANTED; not granted but rationale-worthy maps to DENIED, meaning it
            // can still be asked. Otherwise the result is NOT_ASK_AGAIN. PermissionRequesterUtils
            // calls this only after a denied request, where a false rationale means the user
            // blocked further prompts.
            return if (ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                PermissionState.PERMISSION_GRANTED
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                PermissionState.PERMISSION_DENIED
            } else {
                PermissionState.PERMISSION_NOT_ASK_AGAIN
            }
        }

        @JvmStatic
        fun checkPermissionState(fragment: Fragment, permission: String): PermissionState {
            return checkPermissionState(fragment.requireActivity(), permission)
        }

        @JvmStatic
        fun jumpToSetting(activity: Activity) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Builds a "package:<name>" URI from ReadApp.app's package name, so the details screen
            // opens for this app.
            val uri = Uri.fromParts(
                SCHEME_PACKAGE,
                ReadApp.app.packageName,
                null
            )
            intent.data = uri
            activity.startActivity(intent)
        }

        @JvmStatic
        fun jumpToSetting(fragment: Fragment) {
            jumpToSetting(fragment.requireActivity())
        }
    }

    /**
     * Registered in the constructor, so the instance must be created while the caller can still
     * register for results, for example as a field of the Activity or Fragment.
     */
    private val launcher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // The queue is swapped out before the handlers are invoked. Any request made from inside a
        // handler is therefore queued for the next result instead of being run or dropped by this
        // one.
        val list = handlers
        handlers = mutableListOf()
        list.forEach { handler -> handler(it) }
    }

    private var handlers = mutableListOf<(Boolean) -> Unit>()

    /**
     * The handler runs once, on the next result delivered to the launcher.
     */
    fun request(permission: String, result: (Boolean) -> Unit) {
        this.handlers.add(result)
        launcher.launch(permission)
    }

    enum class PermissionState {
        PERMISSION_GRANTED,
        PERMISSION_DENIED,
        PERMISSION_NOT_ASK_AGAIN
    }

}
