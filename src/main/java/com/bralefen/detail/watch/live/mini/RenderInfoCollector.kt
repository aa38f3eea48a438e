/*
 * Forwards each emitted list of render infos to the widget manager, one setRenderInfos call per
 * emission.
 */
package com.bralefen.detail.watch.live.mini

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import kotlinx.coroutines.flow.FlowCollector

internal class RenderInfoCollector(
    private val manager: DyWidgetManager
) : FlowCollector<List<WatchRenderInfo>> {

    override suspend fun emit(info: List<WatchRenderInfo>) {
        manager.setRenderInfos(info)
    }

}
