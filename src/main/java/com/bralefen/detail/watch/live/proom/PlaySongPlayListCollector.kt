/*
 * Parses each incoming sync value's data into a play-list bean and forwards it. It emits null when
 * there is nothing to parse.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.proom.virtualview.isEmptyJson
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class PlaySongPlayListCollector<in T>(private val collector: FlowCollector<@JvmSuppressWildcards T?>) : FlowCollector<SyncValue?> {

    override suspend fun emit(value: SyncValue?) {
        // The cast is non-null, so a null input throws here instead of emitting.
        value as SyncValue
        // The data is parsed only when the value exists and its data is not empty JSON.
        collector.emit(if (value.exists() && !value.data.isEmptyJson()) {
            JSONUtils.fromJson(PlayListBean::class.java, value.data.toString())
        } else {
            null
        } as T?)
    }

}
