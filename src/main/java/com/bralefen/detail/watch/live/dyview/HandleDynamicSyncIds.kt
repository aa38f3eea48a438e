/*
 * Resolves one id for each sync source, keeps the keys whose key and id are both non-empty, pushes
 * them, and then observes link modes for them inside a supervisor scope, so this call suspends
 * until that observation ends.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.dylayout.virtual.views.DyRootView
import com.prinono.zego.SyncKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.supervisorScope

internal suspend fun DyViewFragment.handleDynamicSyncIds(
    sources: Set<SyncObservable>,
    scope: CoroutineScope,
    view: DyRootView,
    ids: DyViewFragment.DynamicSyncIds
) {
    val linkRoomId = ids.linkId
    val multiLinkId = ids.multiLinkId
    val gameId = ids.gameId
    // Outside a proom, an empty link room id means there is nothing to sync, so the function
    // returns before any keys are pushed.
    if (linkRoomId.isEmpty() && !isProom()) {
        return
    }
    val value =
        if (isProom()) {
            viewArgs.proomId
        } else {
            viewArgs.liveId
        }
    val factory = SyncIdValueFinder(
        liveid = viewArgs.liveId,
        authorid = viewArgs.authorId,
        linkRoomId = linkRoomId,
        proomid = viewArgs.proomId,
        gameId = gameId,
        multiRoomLinkId = multiLinkId,
        defaultId = value,
    )
    // Any source whose key or resolved id is empty is dropped by the filter below.
    val keys = sources.map {
        SyncKey.KeyOfSyncKey(
            key = it.key,
            id = factory.findValue(it.idName),
        )
    }.filter { it.key.isNotEmpty() && it.id.isNotEmpty() }
    scope.coroutineContext[Job]?.invokeOnCompletion { }
    pushSyncKeys(keys)
    supervisorScope { observeLinkModes(this, keys, view) }
}
