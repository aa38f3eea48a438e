/*
 * Starts the room's key sync on the given scope's job and registers a handler that runs when that
 * job completes.
 */
package com.bralefen.detail.watch.live.mini

import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.buildSyncKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private fun logSyncComplete(cause: Throwable?) {
    "startSync complete cause:$cause"
}

internal suspend fun prepareRoomSync(
    scope: CoroutineScope,
    sync: RoomSync,
    roomId: String,
    selfUid: String,
    ext: String
) {
    // The handler is registered only when the scope's context holds a Job.
    scope.coroutineContext[Job]?.invokeOnCompletion(::logSyncComplete)
    // A non-empty ext marks a new proom and doubles as its id.
    sync.startSync(
        buildSyncKeys(
            relateId = roomId,
            authorId = selfUid,
            isNewProom = ext.isNotEmpty(),
            proomId = ext,
            isPartyRoom = false,
            isPersonalRoom = false,
        ),
        true
    )
}
