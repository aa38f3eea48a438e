/*
 * Keeps a top offset and an active flag as state flows, and relays view events through a shared
 * flow. setTop, setActive and emitViewsEvent are the only writers; observers read through the
 * read-only views.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModel
import com.bralefen.event.LiveRoomViewsEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class RNLayoutViewModel : ViewModel() {
    private val _top = MutableStateFlow(0.0)
    val top = _top.asStateFlow()

    private val _active = MutableStateFlow(false)
    val active = _active.asStateFlow()

    /**
     * 额外缓冲 16 个事件，订阅者处理较慢时 tryEmit 不会马上丢弃事件
     */
    private val mutableViewsEvents = MutableSharedFlow<LiveRoomViewsEvent>(
        replay = 0, extraBufferCapacity = 16
    )
    val viewsEvents = mutableViewsEvents.asSharedFlow()

    fun setTop(top: Double) {
        _top.value = top
    }

    fun setActive(active: Boolean) {
        _active.value = active
    }

    fun emitViewsEvent(event: LiveRoomViewsEvent) {
        // tryEmit drops the event and returns false when all 16 buffer slots are full, and the
        // result is ignored. With no subscribers the event is lost, because replay is 0.
        mutableViewsEvents.tryEmit(event)
    }
}
