package com.bralefen.push.core

import com.bralefen.utils.LivingLog

/** The push layer's hooks that the app calls. */
object BralefenPushUtils {

    /** The start-up actions could not be fetched: the push layer notes it in its log. */
    @JvmStatic
    fun onStartUpRequestFailed() {
        LivingLog.e("BralefenPush", "start-up actions request failed")
    }
}
