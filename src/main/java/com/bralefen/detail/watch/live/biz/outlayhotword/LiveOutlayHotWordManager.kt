/*
 * Holds one shared flow that carries hot word events to collectors, alongside an enabled flag that
 * is exposed for reading and a force-hidden flag that is only written.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword

import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordEvent

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 外层热词事件管理：通过 [eventFlow] 分发 [LiveOutlayHotWordEvent]。
 */
class LiveOutlayHotWordManager {

    /**
     * There is no replay, so collectors see only events emitted after they subscribe; up to 1000
     * undelivered events are buffered, and past that the oldest are dropped, so tryEmit in
     * postEvent never suspends.
     */
    val eventFlow = MutableSharedFlow<LiveOutlayHotWordEvent>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var enabled: Boolean = true
    private var forceHidden: Boolean = false

    fun isEnabled(): Boolean = enabled

    fun setForceHidden(forceHidden: Boolean) {
        this.forceHidden = forceHidden
    }

    fun postEvent(event: LiveOutlayHotWordEvent) {
        eventFlow.tryEmit(event)
    }
}
