/*
 * Turns each upstream SyncValue into a ProomSetting for the wrapped collector, passing exactly one
 * result downstream per input.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.virtualview.isEmptyData
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

class ProomSettingMapCollector<T>(private val collector: FlowCollector<ProomSetting?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val syncValue = value as SyncValue
        val data = syncValue.data
        // Missing or empty data becomes null instead of a JSON parse, so downstream code must
        // handle null.
        collector.emit(if (syncValue.exists() && !isEmptyData(data)) {
            JSONUtils.fromJson(ProomSetting::class.java, data.toString())
        } else {
            null
        })
    }
}
