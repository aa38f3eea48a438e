package com.bralefen.upgrade

import android.app.Activity
import android.content.Intent

/** The update check of a screen (the laboratory's upgrade dialog): it opens the update screen. */
class Upgrade(private val activity: Activity) {

    /** [silent] false: the user asked, so the update screen opens. */
    fun checkUpdate(silent: Boolean) {
        if (!silent) {
            activity.startActivity(Intent(activity, UpgradeActivity::class.java))
        }
    }
}
