package com.bralefen.musicplayer.fragment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emitted value is discarded, so this collector has no effect.
 */
internal object PlayingStateLogger : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Playing state changes need no handling here.
    }
}
