/*
 * Casts each upstream value to a nullable H5UiControl and forwards it only when it is non-null. A
 * non-null value of any other type makes the cast throw.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

class SpecialMapNotNullCollector4<T>(private val collector: FlowCollector<H5UiControl>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (value as H5UiControl?)?.let { collector.emit(it) }
    }
}
