/*
 * Suspends, passing every linking state flow value to LinkingStateCollector.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

internal suspend fun MultiLinkMicFragment.collectLinkingStates() {
    viewModel.linkingStateFlow.collect(LinkingStateCollector(this))
}
