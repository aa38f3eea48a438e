/*
 * Turns LinkRoomHolder's linkRoomId and linkModes flows into booleans: whether a link exists, and
 * per-uid video or audio mute states as StateFlows held in the caller's scope.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

fun LinkRoomHolder.hasLinkState(): Flow<Boolean> {
    return linkRoomId.map { it.isNotEmpty() }
}

fun LinkRoomHolder.getLocalVideoMute(
    uid: String,
    scope: CoroutineScope
): StateFlow<Boolean> {
    // A uid missing from linkModes counts as muted (true), but the value reads false until
    // linkModes first emits.
    return linkModes
        .map { it[uid]?.isVideoEnabled?.not() ?: true }
        .stateIn(
            scope,
            SharingStarted.Eagerly,
            false
        )
}

fun LinkRoomHolder.getLocalAudioMute(
    uid: String,
    scope: CoroutineScope
): StateFlow<Boolean> {
    // Same rule for audio: a missing uid means muted.
    return linkModes
        .map { it[uid]?.isAudioEnabled?.not() ?: true }
        .stateIn(
            scope,
            SharingStarted.Eagerly,
            false
        )
}
