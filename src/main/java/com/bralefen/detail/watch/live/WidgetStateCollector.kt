/*
 * A flow collector that passes each widget state action, in emission order, to the widget
 * manager's onWidgetExtInfoChanged.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import kotlinx.coroutines.flow.FlowCollector

class WidgetStateCollector(private val dyWidgetManager: DyWidgetManager) 
    : FlowCollector<WidgetStateAction> {

    override suspend fun emit(value: WidgetStateAction) {
        dispatchAction(value)
    }

    suspend fun dispatchAction(action: WidgetStateAction) {
        dyWidgetManager.onWidgetExtInfoChanged(action)
    }
}
