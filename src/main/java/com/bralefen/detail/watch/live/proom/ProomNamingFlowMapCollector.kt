/*
 * Parses each incoming SyncValue's data as JSON into a ProomNaming and forwards the result
 * downstream.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.virtualview.isProomDataEmpty
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

class ProomNamingFlowMapCollector<T>(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val syncValue = value as SyncValue
        val t: ProomNaming? = syncValue.data.let {
            // When the value does not exist or isProomDataEmpty reports empty data, null is
            // emitted instead, keeping one downstream emission per upstream value.
            if (syncValue.exists() && !it.isProomDataEmpty()) JSONUtils.fromJson(ProomNaming::class.java, it.toString()) else null
        }
        collector.emit(t)
    }
}
