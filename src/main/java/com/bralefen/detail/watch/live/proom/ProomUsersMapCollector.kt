/*
 * Turns each upstream SyncValue into a ProomUsers object for the wrapped collector, emitting
 * exactly one result per input.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.virtualview.isEmptyData
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

class ProomUsersMapCollector<T>(private val collector: FlowCollector<ProomUsers?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws if an upstream value is not a SyncValue.
        val syncValue = value as SyncValue
        val data = syncValue.data
        // Absent or empty data yields null rather than a parse.
        collector.emit(if (syncValue.exists() && !isEmptyData(data)) {
            JSONUtils.fromJson(ProomUsers::class.java, data.toString())
        } else {
            null
        })
    }
}
