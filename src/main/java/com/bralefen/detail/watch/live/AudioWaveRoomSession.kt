/*
 * Flow helpers that narrow session snapshots to one room and re-select a room's session when its
 * selection and readiness line up.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull

fun Flow<AudioWaveRoomSessionSnapshot>.forAudioWaveRoom(liveId: String): Flow<AudioWaveRoomSessionSnapshot> {
    // Consecutive equal snapshots are dropped before filtering, so each emitted snapshot differs
    // from the one before.
    return distinctUntilChanged().filter { snapshot ->
        snapshot.liveId == liveId
    }
}

/** Selects the room's session each time the room is selected and the business side is ready. */
suspend fun AudioWaveRoomSessionOwner.observeAudioWaveSession(
    liveId: String,
    businessReady: Flow<Boolean>,
) {
    // Both flows emit pairs that are kept only while ready is true. Nulls are removed before
    // distinctUntilChanged, so readiness flipping false and back to true under the same generation
    // does not call selectRoom again, but a new generation does.
    combine(selectionFlow, businessReady) { selection, ready ->
        selection.takeIf { ready && it.liveId == liveId }
    }.filterNotNull().distinctUntilChanged().collect {
        // Collection runs until the caller is cancelled, because selectionFlow never completes.
        selectRoom(liveId)
    }
}
