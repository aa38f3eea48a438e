/*
 * Suspends, passing every widget ext flow value to WidgetInfoCollector.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

internal suspend fun MultiLinkMicFragment.collectWidgetInfos() {
    viewModel.getWidgetExtFlow().collect(WidgetInfoCollector(this))
}
