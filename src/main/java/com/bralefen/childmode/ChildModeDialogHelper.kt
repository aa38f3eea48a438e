package com.bralefen.childmode

import android.content.Intent
import com.bralefen.base.BaseApplication
import com.bralefen.main.MainActivity
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.ToastUtils

/** Child mode's gate for pages that child mode keeps closed. */
object ChildModeDialogHelper {

    @JvmStatic
    fun isChildMode(): Boolean = PreferenceManagerLite.isChildModeOn()

    /** The changer of child mode for pages of [activity]. */
    @JvmStatic
    fun with(activity: android.app.Activity): Changer = Changer(activity)

    class Changer(private val activity: android.app.Activity) {
        /**
         * Turns child mode on or off, tells the pages (ChildModeState) and builds the main screen
         * anew: its pages (the home's hot page, the me page) lay out child mode when created.
         */
        fun changeChildMode(change: ChildModeChange) {
            PreferenceManagerLite.setChildModeEnabled(change.enabled)
            com.bralefen.manager.EventBusManager.getInstance().getEventBus()
                .post(ChildModeState(if (change.enabled) 1 else 0))
            activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    /** In child mode tells the user that the page stays closed and answers true; else false. */
    @JvmStatic
    fun interceptInChildMode(): Boolean {
        if (!isChildMode()) return false
        ToastUtils.showToast(BaseApplication.getContext(), "青少年模式下无法使用该功能")
        return true
    }
}
