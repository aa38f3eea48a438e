/*
 * Maps each incoming PRoomBean to its multi_room_link_id and forwards it; a null bean gives null,
 * which is still emitted rather than skipped.
 */
package com.bralefen.detail.watch.live.proom

import com.bralefen.bean.feed.PRoomBean
import kotlinx.coroutines.flow.FlowCollector

class ProomMultiLinkIdMapCollector<T>(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val proomBean = value as PRoomBean?
        val multiLinkId = proomBean?.multi_room_link_id
        collector.emit(multiLinkId)
    }
}
