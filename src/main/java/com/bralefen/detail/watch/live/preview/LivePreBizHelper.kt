/*
 * Connects a LivePreBizFragment to an audio flow and an optional living flow, passing each emitted
 * value to updateAudioOn or updateLiving from a RESUMED-bound collector.
 */
package com.bralefen.detail.watch.live.preview

import androidx.lifecycle.Lifecycle
import com.bralefen.lifecycle.launchRepeatOnLifecycle
import kotlinx.coroutines.flow.StateFlow

fun LivePreBizFragment.config(
    audioFlow: StateFlow<Boolean>,
    livingState: StateFlow<Long>? = null
) {
    launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        audioFlow.collect {
            updateAudioOn(it)
        }
    }
    launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        // With no livingState this block finishes at once.
        livingState?.collect {
            updateLiving(it)
        }
    }
}
