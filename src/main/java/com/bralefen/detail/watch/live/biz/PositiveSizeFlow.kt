/*
 * Wraps an upstream size flow so each collector sees only sizes with positive width and height.
 */
package com.bralefen.detail.watch.live.biz

import android.util.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PositiveSizeFlow(
    private val upstream: Flow<Size>
) : Flow<Size> {
    override suspend fun collect(collector: FlowCollector<Size>) {
        upstream.collect(PositiveSizeFilterCollector(collector))
    }
}
