/*
 * Turns room user updates into a flow of role states. Every collection subscribes to the source
 * once and maps each update through a role collector tied to the fragment.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.proom.bean.ProomUsers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MusicRoomRoleFlow(
    private val source: Flow<ProomUsers?>,
    private val fragment: LiveBizFragment
) : Flow<MusicRoomRoleState> {
    override suspend fun collect(collector: FlowCollector<MusicRoomRoleState>) {
        source.collect(MusicRoomRoleCollector(collector, fragment))
    }
}
