/*
 * Holds one shared stream of enter-view events, fed through emitEvent and handed out by
 * getEventFlow.
 */
package com.bralefen.detail.watch.live.biz.enter

import com.bralefen.detail.watch.live.biz.enter.event.LiveWatchEnterEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class LiveWatchEnterManager() {
    /**
     * With no replay, collectors see only events emitted after they subscribe. When 1000 events
     * are buffered, the oldest is dropped, so tryEmit never fails.
     */
    private val eventFlow: MutableSharedFlow<LiveWatchEnterEvent> = MutableSharedFlow(
        replay = 0, extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun emitEvent(event: LiveWatchEnterEvent) {
        eventFlow.tryEmit(event)
    }

    fun getEventFlow() = eventFlow
}
