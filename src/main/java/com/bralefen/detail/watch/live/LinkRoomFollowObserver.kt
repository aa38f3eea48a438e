package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class LinkRoomFollowObserver(
    private val flow: kotlinx.coroutines.flow.StateFlow<com.bralefen.detail.watch.live.syncbiz.SealedLink>,
    private val fragment: com.bralefen.detail.watch.live.LiveWatchContainerFragment
) {
    /**
     * A StateFlow never completes, so this returns only on cancellation; collectLatest cancels the
     * previous follow handling when a new set arrives.
     */
    suspend operator fun invoke() {
        // Uids of the current link room members, only when the set changes
        LinkRoomIdsFlow(LinkRoomFilterFlow(flow)).distinctUntilChanged().collectLatest { applyLinkRoomFollows(fragment, it) }
    }
}
