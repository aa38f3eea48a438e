/*
 * Forwards each music room role state to the fragment's updateSongRecognitionMonitor, one call per
 * emission, unchanged and in order.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicRoomRoleState
import kotlinx.coroutines.flow.FlowCollector

internal class SongRecognitionRoleCollector(
    private val fragment: LiveBizFragment
): FlowCollector<MusicRoomRoleState> {

    override suspend fun emit(value: MusicRoomRoleState) {
        onMusicRoleState(value)
    }

    private fun onMusicRoleState(role: MusicRoomRoleState) {
        fragment.updateSongRecognitionMonitor(role)
    }

}
