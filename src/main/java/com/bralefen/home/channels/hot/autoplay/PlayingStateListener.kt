/*
 * Turns player callbacks into a true/false playing flow, so coroutines can suspend until playback
 * shows its first frame or stops.
 */
package com.bralefen.home.channels.hot.autoplay

import com.bralefen.play.BralefenPlayView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class PlayingStateListener : BralefenPlayView.SimpleOnPlayStateListener() {
    private val playingState = MutableStateFlow(false)

    suspend fun awaitPlaying() {
        // Returns at once if playback is already running. Otherwise it suspends until the flow
        // next turns true.
        if (!playingState.value) playingState.first { it }
    }

    suspend fun awaitStop() {
        if (playingState.value) playingState.first { !it }
    }

    override fun onPlayFirstFrame() {
        playingState.value = true
    }

    override fun onPlayCompelete() {
        playingState.value = false
    }

    /**
     * A buffering stall counts as stopped, so awaitStop also returns when buffering starts.
     */
    override fun onBufferingStart() {
        playingState.value = false
    }
}
