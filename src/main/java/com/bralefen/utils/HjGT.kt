package com.bralefen.utils

import android.app.Activity
import com.bralefen.dispatch.ActivityJumpCenter

/**
 * Going on to another live room after leaving a party room (written for the build from the link
 * view model's exit): the id it was handed is the live room to open.
 */
object HjGT {
    @JvmStatic
    fun jump(activity: Activity?, livingJumpId: String?) {
        if (activity == null || livingJumpId.isNullOrEmpty()) return
        ActivityJumpCenter.jumpToLiveRoom(activity, livingJumpId, "proom", null, null)
    }
}
