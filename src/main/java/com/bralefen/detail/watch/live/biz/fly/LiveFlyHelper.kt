/*
 * Routes fly events into a LiveFlyFragment: config waits until the fragment is resumed, hands over
 * the first event, then collects the flow, and dispatchEvent calls the fragment handler matching
 * each event's subtype.
 */
package com.bralefen.detail.watch.live.biz.fly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyChatEvent
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyEvent
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyLevelUpEvent
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlySharedVideoEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun LiveFlyFragment.config(firstFly: LiveFlyEvent, flyFlow: Flow<LiveFlyEvent>) {
    lifecycleScope.launch {
        lifecycle.withResumed {
            dispatchEvent(firstFly)
            launch {
                // Collection is cancelled whenever the fragment drops below RESUMED and restarts
                // on the next resume, so events the flow emits in between are not dispatched
                // unless the source keeps them.
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    flyFlow.collect { event ->
                        dispatchEvent(event)
                    }
                }
            }
        }
    }
}

fun LiveFlyFragment.dispatchEvent(event: LiveFlyEvent) {
    when (event) {
        is LiveFlyChatEvent -> showGiftMsg(event.flyMsg)
        is LiveFlyLevelUpEvent -> handleChatLevel(event.chatLevel)
        is LiveFlySharedVideoEvent -> showShareVideo(event.msg)
    }
}
