/*
 * Holds chat-list state for gesture decisions. A room switch is allowed only when following
 * latest, not paused, unable to scroll further toward latest, and continuous swipe is enabled.
 */
package com.bralefen.detail.watch.live.biz.gradual

internal data class PublicChatGestureSnapshot(
    val isFollowingLatest: Boolean,
    val isPaused: Boolean,
    val canScrollTowardLatest: Boolean,
    val isContinuousRoomSwipeEnabled: Boolean
) {
    fun isRoomSwitchAllowed(): Boolean {
        return isFollowingLatest && !isPaused && !canScrollTowardLatest && isContinuousRoomSwipeEnabled
    }
}
