package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] of [H5UiControl] that collects [flow] through [SpecialMapNotNullCollector4].
 *
 * @param flow the upstream flow
 */
class SpecialMapNotNullFlow3(private val flow: Flow<Any>) : Flow<H5UiControl> {
    /**
     * Each collect wraps the downstream collector anew, so the upstream flow is collected once per
     * collect call.
     */
    override suspend fun collect(collector: FlowCollector<H5UiControl>) {
        flow.collect(SpecialMapNotNullCollector4<Any>(collector))
    }
}
