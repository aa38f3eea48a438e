package com.bralefen.finish

import android.app.Activity
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.dialog.RejectPermissionDialog

/**
 * The live-finish page. Its callers hand it nothing; the one job they call is its permission
 * dialog, which React Native pages show on the activity in front when a permission is refused.
 */
class NewLiveFinishActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Tells why a feature is off ([title], [message]) in the app's refused-permission dialog,
         * whose confirm [button] opens this app's page of the system settings.
         */
        @JvmStatic
        fun showPermissionDialog(activity: Activity, title: String, message: String, button: String) {
            if (activity.isFinishing) return
            val dialog = RejectPermissionDialog(activity)
            dialog.titleView.text = title
            dialog.contentView.text = message
            dialog.confirmButton.text = button
            dialog.show()
        }
    }
}
