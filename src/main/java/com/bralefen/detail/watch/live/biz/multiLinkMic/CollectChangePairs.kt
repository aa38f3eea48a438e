/*
 * Suspends, feeding every camera switch flow value to ChangePairCollector.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

internal suspend fun MultiLinkMicFragment.collectChangePairs() {
    viewModel.getCameraSwitchFlow().collect(ChangePairCollector(this))
}
