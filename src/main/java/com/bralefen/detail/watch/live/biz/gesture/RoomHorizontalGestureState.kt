/*
 * Tracks a pending horizontal room gesture and clears it only when a strictly newer version is
 * reported for the current room.
 */
package com.bralefen.detail.watch.live.biz.gesture

class RoomHorizontalGestureState {
    private var version: Long = 0L
    var pending: Boolean = false

    fun reset() {
        pending = false
        version = 0L
    }

    fun updateVersion(resetRoomId: String, version: Long, currentRoomId: String) {
        if (resetRoomId == currentRoomId && version > this.version) {
            this.version = version
            pending = false
        }
    }
}
