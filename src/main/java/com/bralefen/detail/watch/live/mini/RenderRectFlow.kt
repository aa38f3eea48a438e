/*
 * Maps each render-info list to the rect of the entry whose uid matches the watched author. Lists
 * with no match or a null rect emit nothing.
 */
package com.bralefen.detail.watch.live.mini

import android.graphics.Rect
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 从渲染信息列表中取出主播的渲染区域
 */
internal class RenderRectFlow(
    private val source: Flow<List<WatchRenderInfo>>,
    private val service: HjMiniService
) : Flow<Rect> {

    override suspend fun collect(collector: FlowCollector<Rect>) {
        source.collect { infos ->
            val info = infos.find { info ->
                info.uid == service.liveWatch?.authorId
            }
            info?.rect?.let {
                collector.emit(it)
            }
        }
    }


}
