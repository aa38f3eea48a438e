/*
 * Feeds every value of a fade-length StateFlow into the fragment's postDanmuFadeLength, holding
 * off collection until the fragment has first reached the resumed state.
 */
package com.bralefen.detail.watch.live.biz.worldchat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun LiveWorldChatFragment.configWorldChatDanmuFadeLength(worldChatFadeLengthFlow: StateFlow<Int>) {
    lifecycleScope.launch {
        // start collecting once the fragment has been resumed, then follow every fade length change
        lifecycle.withResumed {
            launch {
                // Collection runs until the lifecycle falls below CREATED, which happens only on
                // destroy, and the StateFlow hands over its current value as soon as collection
                // begins.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    worldChatFadeLengthFlow.collect {
                        this@configWorldChatDanmuFadeLength.postDanmuFadeLength(it)
                    }
                }
            }
        }
    }
}
