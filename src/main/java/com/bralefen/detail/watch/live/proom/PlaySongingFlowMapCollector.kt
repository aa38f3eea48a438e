/*
 * Parses each incoming SyncValue's data as JSON into a PlaySongingBean and forwards it to the
 * wrapped collector.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.proom.virtualview.isProomDataEmpty
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

class PlaySongingFlowMapCollector<T>(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val syncValue = value as SyncValue
        val t: PlaySongingBean? = syncValue.data.let {
            // Null is still emitted when the value does not exist or isProomDataEmpty reports
            // empty data, so every upstream value yields exactly one downstream emission.
            if (syncValue.exists() && !it.isProomDataEmpty()) JSONUtils.fromJson(PlaySongingBean::class.java, it.toString()) else null
        }
        collector.emit(t)
    }
}
