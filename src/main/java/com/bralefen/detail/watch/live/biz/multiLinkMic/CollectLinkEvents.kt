package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.filterNotNull

/**
 * LinkState 事件协程
 */
suspend fun MultiLinkMicFragment.collectLinkEvents() {
    val holder = this.linkRoomHolder ?: return
    // Suspends while collecting; returns at once without a holder. A null state is skipped.
    holder.linkState.filterNotNull().collect(LinkEventFlowCollector(this))
}
