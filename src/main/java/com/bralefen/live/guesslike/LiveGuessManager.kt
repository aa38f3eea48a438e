package com.bralefen.live.guesslike

import android.content.Context
import com.bralefen.statistics.EventAgentWrapper

/** Counts a showing of the room's "guess you like" dialog, by how it came up ("auto", "click"). */
fun reportGuessShow(context: Context?, from: String?) {
    EventAgentWrapper.onEvent(context, "live_guess_show_$from")
}
