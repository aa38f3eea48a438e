/*
 * Applies room render areas from a flow to the fragment by passing their adjusted rectangle to
 * applyRect.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.renderarea.RenderArea
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea

import kotlinx.coroutines.flow.FlowCollector

internal class RenderAreaCollector(private val fragment: H5PluginFragment) : FlowCollector<RenderArea> {
    override suspend fun emit(value: RenderArea) {
        // Any other RenderArea type is dropped silently.
        val roomRenderArea = (value as? RoomRenderArea) ?: return

        fragment.applyRect(roomRenderArea.adjustedRect)
    }
}
