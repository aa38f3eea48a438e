/*
 * Forwards a size downstream only when both dimensions are positive; for example, 0x300 or 200x-1
 * is dropped silently.
 */
package com.bralefen.detail.watch.live.biz

import android.util.Size
import kotlinx.coroutines.flow.FlowCollector

internal class PositiveSizeFilterCollector(
    private val collector: FlowCollector<Size>
) : FlowCollector<Size> {
    override suspend fun emit(value: Size) {
        if (value.width > 0 && value.height > 0) {
            collector.emit(value)
        }
    }
}
