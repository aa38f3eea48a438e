/*
 * A flow collector that hands each emitted render-info list to the widget manager.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import kotlinx.coroutines.flow.FlowCollector

class WidgetRenderInfoCollector(private val dyWidgetManager: DyWidgetManager) 
    : FlowCollector<List<WatchRenderInfo>> {

    override suspend fun emit(value: List<WatchRenderInfo>) {
        onRenderInfo(value)
    }

    suspend fun onRenderInfo(infos: List<WatchRenderInfo>) {
        val count = infos.count { it.showWatch }
        "collectMediaInfo,count:$count"

        // The whole list is passed on, including entries whose showWatch is false.
        dyWidgetManager.setRenderInfos(infos)
    }
}
