/*
 * Builds a cold Flow of allowed flags. Each collection subscribes to roleState anew and maps its
 * values through voiceRoomRouteMapCollector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicRoomRoleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 声音房
 */
fun LiveBizFragment.voiceRoomRouteMapFlow(roleState: Flow<MusicRoomRoleState>) = object : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        roleState.collect(voiceRoomRouteMapCollector(collector))
    }
}
