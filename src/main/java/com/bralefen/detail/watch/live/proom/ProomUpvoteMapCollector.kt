/*
 * Turns each upstream SyncValue into a ProomUpvote for the wrapped collector, emitting exactly one
 * result per input.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.virtualview.isEmptyData
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

class ProomUpvoteMapCollector<T>(private val collector: FlowCollector<ProomUpvote?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws if an upstream value is not a SyncValue.
        val syncValue = value as SyncValue
        val data = syncValue.data
        // Absent or empty data yields null rather than a parse.
        collector.emit(if (syncValue.exists() && !isEmptyData(data)) {
            JSONUtils.fromJson(ProomUpvote::class.java, data.toString())
        } else {
            null
        })
    }
}
