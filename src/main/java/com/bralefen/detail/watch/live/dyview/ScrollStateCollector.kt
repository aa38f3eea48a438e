package com.bralefen.detail.watch.live.dyview

import kotlinx.coroutines.flow.FlowCollector

/**
 * 滚动状态变化
 */
internal class ScrollStateCollector(private val fragment: DyViewFragment) : FlowCollector<Int> {
    /**
     * A scroll that starts (a state other than idle) dismisses the tips guide.
     */
    override suspend fun emit(value: Int) {
        fragment.tipsGuideManager.onScrollStateChanged(value)
    }
}
