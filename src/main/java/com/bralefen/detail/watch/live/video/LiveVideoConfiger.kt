/*
 * Binds three flows to a LiveVideoFragment so that their values reach its handlers. Audio state
 * goes to onAudioSwitch, stream data to onLiveStreamChanged2, and a true ready flag triggers
 * markRendered.
 */
package com.bralefen.detail.watch.live.video

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.detail.watch.live.LiveVideoFragment
import com.bralefen.detail.watch.live.stream.LiveStreamData
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun LiveVideoFragment.config(
    audioOnState: StateFlow<Boolean>,
    liveStreamFlow: Flow<LiveStreamData>,
    proomWatchReadyState: MutableStateFlow<Boolean>
) {
    // Collection runs only while the lifecycle is at least STARTED. It is cancelled on stop and
    // restarts from the current audio value on the next start.
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            audioOnState.collect {
                onAudioSwitch(it)
            }
        }
    }
    repeatOnResumed(Lifecycle.State.STARTED) {
        liveStreamFlow.collect {
            onLiveStreamChanged2(it)
        }
    }
    repeatOnResumed(Lifecycle.State.CREATED) {
        proomWatchReadyState.collect {
            // False values are ignored, so markRendered runs only when true is emitted.
            if (it) {
                markRendered()
            }
        }
    }
}
