package com.bralefen.live.guesslike

import android.content.Context
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.statistics.EventAgentWrapper

/**
 * Whether a room's guess-like entry shows on its own: once per dispatch channel and user, kept in
 * the preferences.
 */
object LiveGuessLikeShowManager {
    private fun key(channel: String, uid: String?) = "guess_like_entry_shown_${channel}_${uid ?: ""}"

    fun shouldShow(channel: String?, uid: String?): Boolean =
        !channel.isNullOrEmpty() && !PreferenceManagerLite.getBooleanPref(key(channel, uid), false)

    fun markShown(channel: String?, uid: String?) {
        if (!channel.isNullOrEmpty()) {
            PreferenceManagerLite.putBooleanPref(key(channel, uid), true)
        }
    }
}

/** The guess-like dialog or entry showed, on its own ("auto") or from a tap ("click"). */
fun reportGuessLikeShow(context: Context?, from: String) {
    EventAgentWrapper.onEvent(context, LiveGusseDialog.EVENT_ID_SHOW, "from", from)
}
