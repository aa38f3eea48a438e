package com.bralefen.childmode

import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.ToastUtils

/** Child mode's gate for pages that child mode keeps closed. */
object ChildModeDialogHelper {

    @JvmStatic
    fun isChildMode(): Boolean = PreferenceManagerLite.isChildModeOn()

    /** In child mode tells the user that the page stays closed and answers true; else false. */
    @JvmStatic
    fun interceptInChildMode(): Boolean {
        if (!isChildMode()) return false
        ToastUtils.showToast(BaseApplication.getContext(), "青少年模式下无法使用该功能")
        return true
    }
}
