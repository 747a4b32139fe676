/*
 * Decides how to obtain storage or image access from the API level. Below R it requests the
 * runtime read permission through PermissionRequester. From R it only checks
 * Environment.isExternalStorageManager and, when access is missing, sends the user to the system
 * all-files-access settings. grantedCallback runs only when access is already held or is granted
 * by the runtime prompt; a grant made in settings does not trigger it, so the caller has to check
 * again. The dialog variants explain a refusal: the first refusal on R and later gets an
 * explanation dialog, tracked by UserUsageConfig.isFirstRequestStoragePermission, and later
 * refusals get the go-to-settings dialog. All entry points require the context to be an Activity.
 */
package com.drabelix.reader.util

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.UserUsageConfig

object PermissionRequesterUtils {

    const val PERMISSION_ERROR_TAG = "PERMISSION_ERROR_TAG"

    /**
     * Silent variant: a denial, or missing all-files access on R and later, simply leaves
     * grantedCallback uncalled, with no dialog.
     */
    fun checkStorageManagerPermission(
        context: Context,
        permissionRequester: PermissionRequester,
        grantedCallback: () -> Unit
    ) {
        // Rejects non-Activity contexts with a plain Exception before any request is made.
        if (context !is Activity) throw Exception("this context must activity")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissionRequester.request(permission.READ_EXTERNAL_STORAGE) { hasPermission ->
                if (hasPermission)
                    grantedCallback.invoke()
            }
        } else {
            // From R this only checks the current state; it never prompts.
            if (Environment.isExternalStorageManager()) {
                grantedCallback.invoke()
            }
        }
    }

    /**
     * Variant that also explains a refusal through dialogs shown on fragmentManager.
     */
    fun checkStorageManagerPermission(
        context: Context,
        permissionRequester: PermissionRequester,
        fragmentManager: FragmentManager,
        grantedCallback: () -> Unit
    ) {
        // The Activity check also smart-casts context for checkPermissionState and
        // showToStorageDialog below.
        if (context !is Activity) throw Exception("this context must activity")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val needRequestPermission = permission.READ_EXTERNAL_STORAGE
            permissionRequester.request(needRequestPermission) { hasPermission ->
                if (hasPermission) {
                    grantedCallback.invoke()
                } else {
                    // Checked after the prompt returns. Only when the system will no longer show
                    // its prompt does the user get the dialog pointing to settings; an ordinary
                    // denial shows nothing.
                    if (PermissionRequester.checkPermissionState(context, needRequestPermission) ==
                        PermissionRequester.PermissionState.PERMISSION_NOT_ASK_AGAIN
                    ) {
                        showToStorageDialog(context, fragmentManager)
                    }
                }
            }
        } else {
            if (!Environment.isExternalStorageManager()) {
                // The flag is cleared before the dialog is shown, so even if the dialog is
                // dismissed, every later call goes to showToStorageDialog instead.
                if (UserUsageConfig.isFirstRequestStoragePermission) {
                    UserUsageConfig.isFirstRequestStoragePermission = false
                    val alertDialog = AlertDialog.Builder()
                        .setIsCancelable(true)
                        .setTitle("需要您同意允许访问文件权限，以提供导入文件及图片的相关功能")
                        .setPositiveBtn("确定", AntiShakeClickListener {
                            val intent =
                                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            // Opening settings reports nothing back, so grantedCallback is not
                            // called from this path.
                            ContextCompat.startActivity(context, intent, null)
                        }).build()
                    alertDialog.show(fragmentManager, null)
                } else {
                    showToStorageDialog(context, fragmentManager)
                }
            } else {
                grantedCallback.invoke()
            }
        }
    }

    /**
     * Same flow as the dialog variant of checkStorageManagerPermission, except for which runtime
     * permission is requested below R; from R it still relies on all-files access.
     */
    fun checkImagesManagerPermission(
        context: Context,
        permissionRequester: PermissionRequester,
        fragmentManager: FragmentManager,
        grantedCallback: () -> Unit
    ) {
        if (context !is Activity) throw Exception("this context must activity")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val needRequestPermission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permission.READ_EXTERNAL_STORAGE
            } else {
                permission.READ_MEDIA_IMAGES
            }
            permissionRequester.request(needRequestPermission) { hasPermission ->
                if (hasPermission) {
                    grantedCallback.invoke()
                } else {
                    if (PermissionRequester.checkPermissionState(context, needRequestPermission) ==
                        PermissionRequester.PermissionState.PERMISSION_NOT_ASK_AGAIN
                    ) {
                        showToStorageDialog(context, fragmentManager)
                    }
                }
            }
        } else {
            if (!Environment.isExternalStorageManager()) {
                if (UserUsageConfig.isFirstRequestStoragePermission) {
                    UserUsageConfig.isFirstRequestStoragePermission = false
                    val alertDialog = AlertDialog.Builder()
                        .setIsCancelable(true)
                        .setTitle("需要您同意允许访问文件权限，以提供导入文件及图片的相关功能")
                        .setPositiveBtn("确定", AntiShakeClickListener {
                            val intent =
                                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            ContextCompat.startActivity(context, intent, null)
                        }).build()
                    alertDialog.show(fragmentManager, null)
                } else {
                    showToStorageDialog(context, fragmentManager)
                }
            } else {
                grantedCallback.invoke()
            }
        }
    }

    /**
     * Message and button target depend on the API level. Below R it opens the app details page
     * through jumpToSetting, where the runtime permission can be toggled; from R it opens the
     * all-files-access settings. The negative button only closes the dialog. PERMISSION_ERROR_TAG
     * lets the fragment manager find the dialog.
     */
    private fun showToStorageDialog(ac: Activity, manager: FragmentManager) {
        val msg = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ac.resources.getString(R.string.never_aks_read_external_storage)
        } else {
            ac.resources.getString(R.string.never_aks_all_external_storage)
        }
        AlertDialog.Builder()
            .setMsg(msg)
            .setPositiveBtn(ac.resources.getString(R.string.go_to_set)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    PermissionRequester.jumpToSetting(ac)
                } else {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    ContextCompat.startActivity(ac, intent, null)
                }
            }.setNegativeBtn(ac.resources.getString(R.string.ok)) {
            }
            .build()
            .show(manager, PERMISSION_ERROR_TAG)
    }
}
