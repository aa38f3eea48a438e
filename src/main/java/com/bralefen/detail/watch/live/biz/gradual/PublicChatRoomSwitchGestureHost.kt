/*
 * Lets a host report whether swiping between rooms is enabled.
 */
package com.bralefen.detail.watch.live.biz.gradual

internal interface PublicChatRoomSwitchGestureHost {
    fun isRoomSwipeEnabled(): Boolean
}
