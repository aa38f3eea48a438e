/*
 * Keeps the live top bar's anchor list and two optional bounds, and broadcasts LiveTopEvent values
 * to collectors of events through a shared flow.
 */
package com.bralefen.detail.watch.live.biz.top

import android.graphics.Rect
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.watch.live.biz.top.event.LiveTopEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 直播顶栏
 */
class LiveTopManager {

    fun postEvent(event: LiveTopEvent) {
        // Never suspends: with no collector the event is lost, and once 1000 events are buffered
        // the oldest is dropped.
        mEventFlow.tryEmit(event)
    }

    fun fetchUserList() =
        postEvent(LiveTopEvent.FetchUserListEvent)


    val anchors = mutableListOf<AuchorBean>()

    fun setAnchors(users: List<AuchorBean>) {
        anchors.clear()
        anchors.addAll(users)
    }

    var topBounds: Rect? = null
    var bottomBounds: Rect? = null

    private val mEventFlow = MutableSharedFlow<LiveTopEvent>(
        replay = 0,
        extraBufferCapacity = 1000,
        BufferOverflow.DROP_OLDEST
    )

    /**
     * 事件对外开放
     */
    val events get() = mEventFlow

}
