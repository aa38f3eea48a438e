/*
 * Relays left-gift clear and soft-keyboard-height events to observers through one shared flow.
 * Producers call clearAll or onSoftKeyboardMeasured, and consumers subscribe through getEventFlow.
 */
package com.bralefen.detail.watch.live.biz.leftgift

import com.bralefen.detail.watch.live.biz.leftgift.event.LiveLeftGiftEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * @Description: 直播间左侧礼物队列管理类
 */
class LiveLeftGiftManager {

    /**
     * There is no replay, so events emitted while no one is collecting are lost. Up to 1000 events
     * buffer for slow collectors before the oldest are dropped.
     */
    private val eventFlow: MutableSharedFlow<LiveLeftGiftEvent> =
        MutableSharedFlow(
            extraBufferCapacity = 1000,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * With DROP_OLDEST, tryEmit never suspends, so its result is ignored.
     */
    private fun emitEvent(event: LiveLeftGiftEvent) {
        eventFlow.tryEmit(event)
    }

    fun clearAll() {
        emitEvent(LiveLeftGiftEvent.LiveLeftGiftClearEvent)
    }

    fun getEventFlow(): SharedFlow<LiveLeftGiftEvent> = eventFlow

    fun onSoftKeyboardMeasured(height: Int) {
        emitEvent(
            LiveLeftGiftEvent.SoftKeyboardMeasureChangedEvent(height)
        )
    }
}
