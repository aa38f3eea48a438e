/*
 * Exposes the current session and room selection as state flows and selects a room's session on
 * demand.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.StateFlow

interface AudioWaveRoomSessionOwner {
    val snapshotFlow: StateFlow<AudioWaveRoomSessionSnapshot?>
    val selectionFlow: StateFlow<AudioWaveRoomSelection>

    fun selectRoom(liveId: String): AudioWaveRoomSessionSnapshot?
}
