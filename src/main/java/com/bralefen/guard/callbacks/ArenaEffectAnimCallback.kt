package com.bralefen.guard.callbacks

import android.text.SpannableStringBuilder

/**
 * How an arena fight's effect goes, on the main thread: it starts, tells each round and each
 * line of its commentary, and ends with success or failure.
 */
interface ArenaEffectAnimCallback {
    fun onEffectAnimStart()
    fun onEffectAnimSuccess()
    fun onEffectAnimFailed()
    fun onArenaRound(bout: Int, maxRound: Int)
    fun onArenaDescription(description: SpannableStringBuilder)
}
