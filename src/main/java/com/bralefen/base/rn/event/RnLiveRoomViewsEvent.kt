/*
 * Dispatcher payload with a nullable list of live room view entries and a uuid.
 */
package com.bralefen.base.rn.event

import com.bralefen.event.LiveRoomViewsEvent

data class RnLiveRoomViewsEvent(
    val uuid: String?,
    val list: List<LiveRoomViewsEvent>?,
)
