/*
 * Fits landscape sizes from the flow to the portrait width, then applies that size to the floating
 * window and the render surface.
 */
package com.bralefen.detail.watch.live.mini

import android.util.Size
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class SizeCollector(
    private val service: HjMiniService
) : FlowCollector<Size> {

    override suspend fun emit(size: Size) {
        // 只处理横向尺寸
        if (size.width > size.height) {
            val fitSize = service.fitToPortraitWidth(size)
            service.floatingViewHolder?.resizeFloat(fitSize)
            // The surface rect is updated 100 ms after the window resize, using the same fitted
            // size.
            delay(100)
            service.liveWatchRender?.updateSurfaceRect(fitSize)
        }
    }

}
