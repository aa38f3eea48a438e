package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] that emits each non-null value of [flow] as [H5UiControl].
 *
 * @param flow the upstream flow
 */
class SpecialMapNotNullFlow4(private val flow: Flow<Any>) : Flow<H5UiControl> {
    override suspend fun collect(collector: FlowCollector<H5UiControl>) {
        // Upstream is collected again on every collect; nulls never reach the downstream
        // collector.
        flow.collect(SpecialMapNotNullCollector4<Any>(collector))
    }
}
