/*
 * Suspends, passing every message flow value to MessageCollector.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

internal suspend fun MultiLinkMicFragment.collectMessages() {
    viewModel.messageFlow.collect(MessageCollector(this))

}
