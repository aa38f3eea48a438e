package com.bralefen.state

import java.util.concurrent.atomic.AtomicBoolean

/** Whether a live room is being watched, and whether it is a privacy room. */
object WatchState {
    @JvmField
    val watching = AtomicBoolean(false)

    private val privacyRoom = AtomicBoolean(false)

    @JvmStatic
    fun privacyRoomState(): AtomicBoolean = privacyRoom
}
