/*
 * Forwards the value stored under one fixed key in each upstream map to the wrapped collector.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey
import kotlinx.coroutines.flow.FlowCollector

class ProomUpvoteMapNotNullCollector<T>(private val collector: FlowCollector<Any>,
                                        private val key: SyncKey.KeyOfSyncKey) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val v: Any? = (value as Map<SyncKey.KeyOfSyncKey, Any?>)[key]
        // A missing key and a null value are treated alike: the map produces no emission at all.
        if (null != v) {
            collector.emit(v)
        }
    }
}
