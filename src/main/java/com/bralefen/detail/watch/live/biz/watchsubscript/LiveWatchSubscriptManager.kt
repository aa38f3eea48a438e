/*
 * Broadcasts subscript events to any collectors through one shared flow. postPushActivity drops a
 * null bean and wraps any other in an update event, which sendEvent emits without suspending. Past
 * 100 buffered events, the oldest is dropped.
 */
package com.bralefen.detail.watch.live.biz.watchsubscript

import com.bralefen.lashou.bean.LashouPushActivityBean
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class LiveWatchSubscriptManager {
    private val eventFlow =
            MutableSharedFlow<LiveWatchSubscriptEvent>(extraBufferCapacity = 100, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun sendEvent(event: LiveWatchSubscriptEvent) {
        eventFlow.tryEmit(event)
    }

    fun getEventFlow(): SharedFlow<LiveWatchSubscriptEvent> = eventFlow

    fun postPushActivity(subscript: LashouPushActivityBean?) {
        if (subscript == null) return
        sendEvent(LiveWatchSubscriptEvent.UpdatePushActivityEvent(subscript))
    }
}
