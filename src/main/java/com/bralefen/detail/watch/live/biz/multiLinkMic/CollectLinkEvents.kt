package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.filterNotNull

/**
 * LinkState 事件协程
 */
suspend fun MultiLinkMicFragment.collectLinkEvents() {
    val holder = this.linkRoomHolder ?: return
    // Suspends while collecting; returns at once without a holder. The state is null until the
    // first link state arrives, and null is not passed on.
    holder.linkState.filterNotNull().collect(LinkEventFlowCollector(this))
}
