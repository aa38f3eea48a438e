package com.bralefen.finish

import android.app.Activity
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.PermissionManager
import com.bralefen.dialog.CustomDialogNew

/**
 * The live-finish page. Its callers hand it nothing; the one job they call is its permission
 * dialog, which React Native pages show on the activity in front when a permission is refused.
 */
class NewLiveFinishActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Tells why a feature is off ([title], [message]); the [button] opens this app's page of
         * the system settings, where the refused permission can be granted. Cancel closes it.
         */
        @JvmStatic
        fun showPermissionDialog(activity: Activity, title: String, message: String, button: String) {
            if (activity.isFinishing) return
            val dialog = CustomDialogNew(activity)
            dialog.setTitleText(title)
            dialog.setContent(message)
            dialog.setOkText(button)
            dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun onCLickOk() {
                    PermissionManager.openPermissionSettings(activity)
                }

                override fun Trigger(obj: Any?) {
                }
            })
            dialog.show()
        }
    }
}
