/*
 * Reacts to dynamic-view events by triggering a pull on the fragment when layout finishes, and
 * ignores every other event.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听动态view的事件
 */
class DyViewEventCollector(private val fragment: H5PluginFragment) : FlowCollector<DyViewEvent> {

    override suspend fun emit(value: DyViewEvent) = onDyViewEvent(value)

    private suspend fun onDyViewEvent(value: DyViewEvent) {
        when (value) {
            // Only the layout-over event acts, through the static-style triggerPull that takes the
            // fragment as its argument.
            DyViewEvent.DyLayoutOverEvent -> {
                H5PluginFragment.triggerPull(fragment)
            }

            else -> {
                // do noting
            }
        }
    }
}
