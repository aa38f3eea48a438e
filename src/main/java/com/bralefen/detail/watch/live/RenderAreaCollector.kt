/*
 * Applies each room render area from the flow to the fragment, reporting its window size first and
 * then its adjusted rectangle.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.renderarea.RenderArea
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import kotlinx.coroutines.flow.FlowCollector

class RenderAreaCollector(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<RenderArea> {

    override suspend fun emit(value: RenderArea) {
        onRenderArea(value)
    }

    private fun onRenderArea(renderArea: RenderArea) {
        // Empty areas and RenderArea types other than RoomRenderArea are ignored, so the fragment
        // keeps its current size and layout.
        if (renderArea.isEmptyArea) return
        if (renderArea !is RoomRenderArea) return
        val size = renderArea.windowSize
        fragment.onSizeChanged(size.width, size.height)
        fragment.applyRenderArea(renderArea.adjustedRect)
    }
}
