/*
 * For each Boolean, stores it as the fragment's render-ready flag and then recomputes the video
 * scale, in that order.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

class ScaleFlagCollector(private val fragment: LiveWatchContainerFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        collectScale(value)
    }

    private suspend fun collectScale(original: Boolean) {
        fragment.setRenderReady(original)
        fragment.updateVideoScale()
    }
}
