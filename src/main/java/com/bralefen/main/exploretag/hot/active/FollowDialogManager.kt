// Written for the build: the first commit lacks it. A web page's "activeFollow" asks the user to
// follow someone: a dialog whose confirm button follows that user.
package com.bralefen.main.exploretag.hot.active

import android.app.Activity
import android.app.AlertDialog
import com.bralefen.R
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.StringUtils

class FollowDialogManager private constructor() {

    /** [type] tells where the request comes from (1: a web page). */
    fun showFollowDialog(activity: Activity?, type: Int, userId: String?) {
        if (activity == null || activity.isFinishing || userId.isNullOrEmpty()) return
        AlertDialog.Builder(activity)
            .setMessage(StringUtils.getString(R.string.follow_dialog_message))
            .setPositiveButton(StringUtils.getString(R.string.follow_dialog_confirm)) { _, _ -> UserNetHelper.follow(userId, null) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        private val instance = FollowDialogManager()

        @JvmStatic
        fun getInstance(): FollowDialogManager = instance
    }
}
