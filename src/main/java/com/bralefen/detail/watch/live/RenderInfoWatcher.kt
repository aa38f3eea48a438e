/*
 * Collects render-info lists and passes them to the widget manager through
 * WidgetRenderInfoCollector.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce

class RenderInfoWatcher(
    private val renderInfos: Flow<List<WatchRenderInfo>>,
    private val dyWidgetManager: DyWidgetManager,
) {
    suspend fun collectRenderInfo() {
        // Debounce drops any list followed by another within 500 ms, so only the last list of a
        // burst reaches the manager.
        renderInfos.debounce(500L).collect(WidgetRenderInfoCollector(dyWidgetManager))
    }
}
