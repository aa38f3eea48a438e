/*
 * Turns an RN show-mini event into a room switch by building a minimal author from the event's uid
 * and avatar.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.base.rn.event.RnShowMiniEvent
import com.bralefen.bean.AuchorBean
import kotlinx.coroutines.flow.FlowCollector

internal class RnShowMiniCollector(
    private val fragment: LiveBizFragment
): FlowCollector<RnShowMiniEvent> {

    override suspend fun emit(value: RnShowMiniEvent) {
        onShowMiniEvent(value)
    }

    private fun onShowMiniEvent(event: RnShowMiniEvent) {
        val uid = event.uid
        // A null or empty uid ends handling, so no room is entered.
        if (uid.isNullOrEmpty()) {
            return
        }

        val author = AuchorBean()
        author.uid = uid
        // A missing avatar becomes an empty string.
        author.avatar = event.avatar.orEmpty()
        fragment.enterRoom(author)
    }

}
