/*
 * Hands the fragment's widget container and the render-info and widget-state flows to the
 * fragment's handleDyWidget.
 */
package com.bralefen.detail.watch.live

import android.widget.FrameLayout
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WidgetStateAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

class DyWidgetStarter(
    private val fragment: LiveVideoFragment,
    private val widgetContainer: FrameLayout,
    private val renderInfos: StateFlow<List<WatchRenderInfo>>,
    private val widgetStateAction: SharedFlow<WidgetStateAction>,
) {
    /**
     * The given scope is passed on to handleDyWidget unchanged.
     */
    suspend fun start(scope: CoroutineScope) {
        fragment.handleDyWidget(scope, widgetContainer, renderInfos, widgetStateAction)
    }
}
