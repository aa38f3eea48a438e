/*
 * Suspends, passing every link action flow value to LinkActionCollector.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

internal suspend fun MultiLinkMicFragment.collectLinkActions() {
    viewModel.linkActionFlow.collect(LinkActionCollector(this))
}
