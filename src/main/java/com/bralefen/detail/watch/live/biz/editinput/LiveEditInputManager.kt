/*
 * Queues edit-input events for collectors through one shared flow and keeps a few input flags.
 * Posting never suspends: tryEmit always succeeds because overflow drops the oldest buffered
 * event. A buffer of up to 1000 events lets collectors that fall behind catch up.
 */
package com.bralefen.detail.watch.live.biz.editinput

import com.bralefen.detail.watch.live.biz.editinput.event.EditInputRefreshStatusEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveEditInputEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveShowToSayEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class LiveEditInputManager {
    private val events = MutableSharedFlow<LiveEditInputEvent>(
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun postEvent(event: LiveEditInputEvent) {
        // Every event is accepted at once. A slow collector loses the oldest queued events, never
        // the newest.
        events.tryEmit(event)
    }

    /**
     * The flow is returned read-only, so only postEvent can add events.
     */
    fun getEvents(): SharedFlow<LiveEditInputEvent> = events

    fun refreshStatus() {
        postEvent(EditInputRefreshStatusEvent)
    }

    /**
     * 输入框是否展示
     */
    private var inputVisible = false
    fun setInputVisible(visible: Boolean) {
        this.inputVisible = visible
    }

    var inputText: String? = ""

    var isEnabled = true

    fun showToSay(text: String?, isLandscape: Boolean) {
        postEvent(LiveShowToSayEvent(text, isLandscape))
    }
}
