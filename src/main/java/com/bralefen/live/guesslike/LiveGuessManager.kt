package com.bralefen.live.guesslike

import android.content.Context
import com.bralefen.statistics.EventAgentWrapper

/** The guess-like dialog or entry showed, on its own ("auto") or from a tap ("click"). */
fun reportGuessLikeShow(context: Context?, from: String) {
    EventAgentWrapper.onEvent(context, LiveGusseDialog.EVENT_ID_SHOW, "from", from)
}

/** The legacy room counts a showing of the dialog under this name. */
fun reportGuessShow(context: Context?, from: String?) {
    reportGuessLikeShow(context, from ?: "")
}
