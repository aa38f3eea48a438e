/*
 * Holds a bottom-bar event stream and cached view geometry; post and its shortcuts push events
 * into a shared flow for subscribers, while the frame fields are plain mutable state.
 */
package com.bralefen.detail.watch.live.biz.bottom

import android.graphics.Rect
import android.util.Size
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomEvent
import com.bralefen.detail.watch.live.biz.bottom.event.RefreshStatusEvent
import com.bralefen.detail.watch.live.biz.bottom.event.ResetViewFramesEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 提供事件队列、视图坐标
 */
class LiveBottomManager {

    // 1 事件队列

    /**
     * 提交事件
     */
    fun post(event: LiveBottomEvent) {
        // tryEmit never suspends and cannot fail under DROP_OLDEST; with replay 0 and no
        // subscriber, the event is discarded.
        events.tryEmit(event)
    }

    // 常用事件

    fun postRefreshStatus() {
        post(RefreshStatusEvent)
    }

    fun postResetViewFrames() {
        post(ResetViewFramesEvent)
    }


    // 视图坐标

    var isPending: Boolean = false

    var globalVisibleRect: Rect? = null
    var locationOnScreen: IntArray? = null
    var size: Size? = null
    var frameRect: Rect? = null

    /**
     * Up to 1000 events buffer for slow collectors; beyond that the oldest are dropped.
     */
    val events = MutableSharedFlow<LiveBottomEvent>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

}
