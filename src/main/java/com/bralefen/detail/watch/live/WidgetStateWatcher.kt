/*
 * Collects widget state actions and sends them to the widget manager through WidgetStateCollector.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer

class WidgetStateWatcher(
    private val widgetState: Flow<WidgetStateAction>,
    private val dyWidgetManager: DyWidgetManager,
) {
    suspend fun collectWidgetState() {
        // Up to 1000 actions can queue while the manager is busy; the producer suspends only once
        // the queue is full.
        widgetState.buffer(1000).collect(WidgetStateCollector(dyWidgetManager))
    }
}
