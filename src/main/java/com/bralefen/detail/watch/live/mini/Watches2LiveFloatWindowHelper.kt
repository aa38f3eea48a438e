/*
 * Checks whether the app may draw overlays for the float window. When permission is missing, it
 * shows a confirm dialog, and confirming opens the system overlay settings screen. The result
 * reaches the caller through the listener: right away if permission is already granted, or later
 * from the dialog's buttons.
 */
package com.bralefen.detail.watch.live.mini

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.bralefen.R
import com.bralefen.detail.floatwindow.MEIZU
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.StringUtils

object Watches2LiveFloatWindowHelper {
    /**
     * Set on every checkOverlayPermission call and cleared once the check or its dialog completes.
     */
    @SuppressLint("StaticFieldLeak")
    private var currentActivity: Activity? = null

    /**
     * Both branches use request code 60000, so the result comes back to the activity's
     * onActivityResult under that code. The Meizu branch sends the action without the package Uri.
     */
    private fun startOverlayPermissionIntent(activity: Activity) {
        if (MEIZU.isMeizu()) {
            activity.startActivityForResult(
                Intent(
                    "android.settings.action.MANAGE_OVERLAY_PERMISSION"
                ), 60000
            )
            return
        }
        activity.startActivityForResult(
            Intent(
                "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + activity.applicationContext.packageName)
            ), 60000
        )
    }

    /**
     * Neither tapping outside the dialog nor any button reports to the listener except OK and
     * Cancel.
     */
    private fun showPermissionDlg(
        activity: Activity,
        listener: Watches2LiveFloatWindowPermissionListener,
        doTask: () -> Unit
    ) {
        CustomDialogNew(activity).apply {
            setTitleText(StringUtils.getString(R.string.watch_live_float_permission_title))
            setContentText(StringUtils.getString(R.string.watch_live_float_permission_content))
            setShowCancel(true)
            setCanceledOnTouchOutside(false)
            setOkText(StringUtils.getString(R.string.watch_live_float_permission_ok))
            setCancelText(StringUtils.getString(R.string.watch_live_float_permission_cancel))
            setDismissListener(object : CustomDialogNew.DismissListener() {
                // The listener hears the confirmation before the settings screen is launched.
                public override fun onCLickOk() {
                    listener.onConfirm()
                    doTask()
                    currentActivity = null
                }

                public override fun onClickCancel() {
                    // Declining also turns off the stored watch_live_auto_float preference.
                    PreferenceManagerLite.putBooleanPref("watch_live_auto_float", false)
                    listener.onCancel()
                    currentActivity = null
                }

                override fun Trigger(type: Any?) {
                    // Back closes the dialog without a button.
                    currentActivity = null
                }
            })
            show()
        }
    }

    /**
     * Uses the app-wide context, so no activity is needed.
     */
    fun hasOverlayPermission():Boolean{
        return Settings.canDrawOverlays(AppEnvLite.getContext())
    }

    /**
     * Returns true only when permission is already granted. False means the dialog is showing and
     * the outcome will come through the listener.
     */
    fun checkOverlayPermission(activity: Activity, listener: Watches2LiveFloatWindowPermissionListener): Boolean {
        currentActivity = activity
        if (!Settings.canDrawOverlays(activity.applicationContext)) {
            showPermissionDlg(activity, listener) {
                startOverlayPermissionIntent(activity)
            }
            return false
        }
        listener.onAlreadyGranted()
        currentActivity = null
        return true
    }
}
