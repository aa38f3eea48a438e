/*
 * Acts as an in-memory event bus for red packet events, built on a SharedFlow that collectors
 * subscribe to through getEventFlow. With no replay, a collector sees only events emitted after it
 * subscribes.
 */
package com.bralefen.detail.watch.live.biz.redpacket

import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketEvent
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketFollowEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class LiveRedPacketManager {

    private val eventFlow = MutableSharedFlow<LiveRedPacketEvent>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun emit(event: LiveRedPacketEvent) {
        // tryEmit never suspends here: once 1000 events are pending for a slow collector, the
        // oldest are dropped. With no subscribers, the event is discarded.
        eventFlow.tryEmit(event)
    }

    fun getEventFlow(): SharedFlow<LiveRedPacketEvent> {
        return eventFlow
    }

    fun emitFollowEvent() {
        emit(LiveRedPacketFollowEvent)
    }
}
