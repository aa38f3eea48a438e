package com.bralefen.push.core

import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.LivingLog

/** The push layer's hooks that the app calls. */
object BralefenPushUtils {

    /** The start-up actions could not be fetched: the push layer notes it in its log. */
    @JvmStatic
    fun onStartUpRequestFailed() {
        LivingLog.e("BralefenPush", "start-up actions request failed")
    }

    /** Whether (and how) the push layer pulls missed messages: the cloud control's "chat_pull_message_switch". */
    @Volatile
    @JvmStatic
    var pullMessageSwitch = 7

    /** The most missed messages a pull fetches, re-read from its cloud-control setting. */
    @Volatile
    @JvmStatic
    var pullMissMax = 0
        private set

    @JvmStatic
    fun refreshPullConfig() {
        pullMissMax = PreferenceManagerLite.getStringPref("push_pull_miss_max_value_config")?.toIntOrNull() ?: 0
    }
}
