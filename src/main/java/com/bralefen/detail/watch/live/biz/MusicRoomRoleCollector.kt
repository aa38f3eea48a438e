/*
 * Derives the viewer's room role state from each room user list and emits it downstream.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.proom.bean.ProomUsers
import kotlinx.coroutines.flow.FlowCollector

class MusicRoomRoleCollector(
    private val collector: FlowCollector<MusicRoomRoleState>,
    private val fragment: LiveBizFragment
) : FlowCollector<ProomUsers?> {
    override suspend fun emit(value: ProomUsers?) {
        val currentUser = value?.users.orEmpty().firstOrNull { user ->
            user.getUserId() == fragment.fragmentKey
        }
        // The current user is the first whose id equals the fragment key; without a match, both
        // role flags are false.
        val isHost = currentUser?.isHostRole() == true
        // The first flag is always true outside a P room, but inside one it is true only when a
        // user list is present.
        collector.emit(
            MusicRoomRoleState(
                !fragment.getLiveFeed().isPRoom || value != null,
                isHost,
                currentUser != null && !isHost
            )
        )
    }
}
