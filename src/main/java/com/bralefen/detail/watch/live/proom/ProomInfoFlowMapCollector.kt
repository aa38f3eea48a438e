/*
 * Converts each incoming SyncValue into a PRoomBean by parsing its data as JSON, forwarding one
 * result per value.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.proom.virtualview.isProomDataEmpty
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

class ProomInfoFlowMapCollector<T>(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val syncValue = value as SyncValue
        val t: PRoomBean? = syncValue.data.let {
            // Missing values or data that isProomDataEmpty treats as empty produce a null emission
            // rather than a skipped one.
            if (syncValue.exists() && !it.isProomDataEmpty()) JSONUtils.fromJson(PRoomBean::class.java, it.toString()) else null
        }
        collector.emit(t)
    }
}
