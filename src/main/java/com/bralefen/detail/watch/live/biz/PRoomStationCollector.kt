/*
 * Passes the pRoomStationView of each upstream H5UiControl to the downstream collector unchanged.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

class PRoomStationCollector(
    private val downstream: FlowCollector<Boolean?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Because of the non-null cast, a null upstream value throws here instead of being
        // emitted.
        downstream.emit((value as H5UiControl).pRoomStationView)
    }
}
