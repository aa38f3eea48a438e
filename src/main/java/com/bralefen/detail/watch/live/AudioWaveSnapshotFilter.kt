package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The snapshots of live [liveId] only (null for another live's), each change once. */
fun Flow<AudioWaveRoomSessionSnapshot?>.filterByLiveId(liveId: String): Flow<AudioWaveRoomSessionSnapshot?> =
    map { snapshot -> snapshot?.takeIf { it.liveId == liveId } }.distinctUntilChanged()
