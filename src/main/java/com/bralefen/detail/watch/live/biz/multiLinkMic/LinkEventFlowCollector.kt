/*
 * Handles each link state: the fragment applies it to its link room state first, then the
 * listener, if set, is told of the change.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.detail.watch.live.syncbiz.SealedLink
import kotlinx.coroutines.flow.FlowCollector

/**
 * 持有 fragment 引用：调用 `applyLinkRoomStateFor` 并通知 `listener`。
 */
class LinkEventFlowCollector(
    private val fragment: MultiLinkMicFragment
) : FlowCollector<SealedLink> {

    override suspend fun emit(link: SealedLink): Unit = fragment.run {
        applyLinkRoomState(link)
        listener?.onLinkChanged(link)
    }
}
