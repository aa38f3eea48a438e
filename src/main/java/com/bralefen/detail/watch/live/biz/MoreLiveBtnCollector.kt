/*
 * Converts each upstream H5UiControl into a Boolean that is true only when its moreLiveBtn is
 * true.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

class MoreLiveBtnCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value, or a moreLiveBtn that isn't true, gives false; any other type throws.
        downstream.emit((value as H5UiControl?)?.moreLiveBtn == true)
    }
}
