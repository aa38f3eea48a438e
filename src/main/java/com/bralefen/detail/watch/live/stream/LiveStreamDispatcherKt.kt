/*
 * Derives live stream data for one live id from a shared map of sync values by picking the
 * "stream" entry, skipping updates where that entry is absent or its v field is unchanged, and
 * parsing the entry's data as JSON into LiveStreamData.
 */
@file:JvmName("LiveStreamDispatcherKt")

package com.bralefen.detail.watch.live.stream

import com.engine.utils.JSONUtils
import com.bralefen.bean.StreamBean
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.streamFlow(liveId: String): Flow<LiveStreamData?> {
    val streamKey = SyncKey.KeyOfSyncKey("stream", liveId)
    return mapNotNull { syncMap ->
        syncMap[streamKey]
    }.distinctUntilChangedBy {
        it.v
    }.map {
        // If fromJson returns null, null is emitted; a missing stream string becomes empty.
        val bean = JSONUtils.fromJson(StreamBean::class.java, it.data.toString())
        bean?.run {
            LiveStreamData(
                type = type,
                stream = stream ?: "",
                relay = relay,
                pullUrl = pull_url,
                encode = encode
            )
        }
    }
}
