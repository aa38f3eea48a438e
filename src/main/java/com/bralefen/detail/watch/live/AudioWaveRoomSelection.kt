/*
 * Pairs the selected room's live id with a counter that rises on each room change.
 */
package com.bralefen.detail.watch.live

data class AudioWaveRoomSelection(
    val liveId: String?,
    val generation: Long,
)
