/*
 * Routes each position event, by its type string, into state flows that hold the latest top value
 * or small flag for the gift channel, danmu, enter, fly and world-chat areas. The gift, enter and
 * fly types also set flags on LiveRoomViewsState, and an event with an unmatched type changes
 * nothing.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.MutableStateFlow

internal class LiveRoomViewHandler {
    val giftTop = MutableStateFlow(0f.toDouble())
    val giftSmall = MutableStateFlow(false)

    val enterTop = MutableStateFlow(0f.toDouble())
    val enterSmall = MutableStateFlow(false)

    val worldChatTop = MutableStateFlow(0f.toDouble())
    val worldChatFadeLength = MutableStateFlow(DisplayUtils.dpToPx(50F))

    val flyTop = MutableStateFlow(0f.toDouble())

    /**
     * Starts at -1.0 because the chat baseline code only uses a danmu ratio that is zero or more,
     * so a negative value means no danmu position was given.
     */
    val danmuTop = MutableStateFlow(-1.0)

    fun handleEvent(liveRoomViewsEvent: LiveRoomViewsEvent) {
        var y: Double = liveRoomViewsEvent.top
        StringBuilder().also {
            it.append(" liveRoomViewsEvent:")
            it.append(liveRoomViewsEvent)
        }
        when (liveRoomViewsEvent.type) {
            "giftChannel" -> {
                giftTop.value = y
                // A null small is treated as false here and in the enter branch.
                giftSmall.value = liveRoomViewsEvent.small == true
                LiveRoomViewsState.timedOutFlag.set(true)
                liveRoomViewsEvent.fade?.let {
                    LiveRoomViewsState.enabled = it
                }
            }
            "danmu" -> {
                danmuTop.value = y
            }
            "enter" -> {
                enterTop.value = y
                enterSmall.value = liveRoomViewsEvent.small == true
                LiveRoomViewsState.loadedFlag.set(true)
            }
            "fly" -> {
                flyTop.value = y
                LiveRoomViewsState.readyFlag.set(true)
            }
            "world_chat" -> {
                worldChatTop.value = y
                // The fade length is converted from dp and updated only when fade is exactly true;
                // otherwise the earlier value stays, which starts at 50dp.
                if (liveRoomViewsEvent.fade == true) {
                    worldChatFadeLength.value = DisplayUtils.dpToPx(liveRoomViewsEvent.fadeLength.toFloat())
                }
            }
        }
    }

    companion object
}
