package com.bralefen.detail.watch.live.dyview

import kotlinx.coroutines.flow.FlowCollector

/**
 * 滚动状态变化
 */
internal class ScrollStateCollector(private val fragment: DyViewFragment) : FlowCollector<Int> {
    /**
     * Any scroll state change, whatever its value, dismisses the tips guide.
     */
    override suspend fun emit(value: Int) {
        fragment.peekTipsGuideManager().dismiss()
    }
}
