/*
 * Turns each emitted room user list into a request context and passes it to the wrapped downstream
 * collector. The context holds an author id, which is empty in a P room, and one voice seat per
 * user in list order.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicVoiceSeat
import com.bralefen.proom.bean.ProomUsers
import kotlinx.coroutines.flow.FlowCollector

class MusicAudienceRequestContextCollector(
    private val collector: FlowCollector<MusicAudienceRequestContext>,
    private val fragment: LiveBizFragment
) : FlowCollector<ProomUsers?> {
    override suspend fun emit(value: ProomUsers?) {
        // A null user list still emits, producing a context with no seats.
        collector.emit(
            MusicAudienceRequestContext(
                if (fragment.getLiveFeed().isPRoom) "" else fragment.getLiveFeed().authorId.orEmpty(),
                value?.users.orEmpty().map { user ->
                    val isHostSeat = user.isHostRole()
                    // Missing user fields become empty strings, and the host flag computed once
                    // feeds both the seat label and the last argument.
                    MusicVoiceSeat(
                        user.link_id.orEmpty(),
                        user.getUserId().orEmpty(),
                        user.user?.verifiedName.orEmpty(),
                        user.user?.avatar.orEmpty(),
                        user.seat.orEmpty(),
                        seatLabel(isHostSeat, user.seat),
                        user.role.orEmpty(),
                        isHostSeat
                    )
                }
            )
        )
    }
}
