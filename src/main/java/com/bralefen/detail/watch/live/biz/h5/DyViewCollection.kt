/*
 * Feeds dynamic-view events from the shared flow into a DyViewEventCollector bound to the
 * fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import kotlinx.coroutines.flow.SharedFlow

class DyViewCollection(private val flow: SharedFlow<DyViewEvent>?, private val fragment: H5PluginFragment) {

    suspend fun run() {
        // A null flow returns at once; otherwise collecting a SharedFlow never completes normally,
        // so run suspends until cancelled.
        flow?.collect(DyViewEventCollector(fragment))
    }
}
