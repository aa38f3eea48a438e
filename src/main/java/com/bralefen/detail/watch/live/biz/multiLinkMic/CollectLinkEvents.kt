package com.bralefen.detail.watch.live.biz.multiLinkMic

/**
 * LinkState 事件协程
 */
suspend fun MultiLinkMicFragment.collectLinkEvents() {
    val holder = this.linkRoomHolder ?: return
    // Suspends while collecting; returns at once without a holder or state flow.
    holder.getLinkState()?.collect(LinkEventFlowCollector(this))
}
