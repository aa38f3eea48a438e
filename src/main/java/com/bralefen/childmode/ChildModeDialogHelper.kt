package com.bralefen.childmode

import com.bralefen.base.BaseApplication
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
        /** Turns child mode on or off and tells the pages (ChildModeState). */
        fun changeChildMode(change: ChildModeChange) {
            PreferenceManagerLite.setChildModeEnabled(change.enabled)
            com.bralefen.manager.EventBusManager.getInstance().getEventBus()
                .post(ChildModeState(if (change.enabled) 1 else 0))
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
