/*
 * Collects fly events into one shared flow: post emits without suspending, a full 1000-slot buffer
 * drops the oldest event, and events posted while nothing collects are discarded.
 */
package com.bralefen.detail.watch.live.biz.fly

import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class LiveFlyManager {

    val eventFlow = MutableSharedFlow<LiveFlyEvent>(
        replay = 0,
        extraBufferCapacity = 1000,
        BufferOverflow.DROP_OLDEST
    )
    
    fun post(event: LiveFlyEvent) {
        eventFlow.tryEmit(event)
    }
}
