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
    // Without a link id, only a proom goes on.
    if (linkRoomId.isEmpty() && !peekIsProom()) {
        return
    }
    // livePid is the proomId in a proom and the liveId otherwise.
    val value =
        if (peekIsProom()) {
            getViewArgs().proomId
        } else {
            getViewArgs().liveId
        }
    val factory = SyncIdValueFinder(
        liveId = getViewArgs().liveId,
        authorId = getViewArgs().authorId,
        linkId = linkRoomId,
        proomId = getViewArgs().proomId,
        gameId = gameId,
        multiLinkId = multiLinkId,
        livePid = value,
    )
    val keys = sources.map {
        SyncKey.KeyOfSyncKey(
            key = it.syncKey,
            id = factory.getSyncIdValue(it.idType),
        )
    }.filter { it.key.isNotEmpty() && it.id.isNotEmpty() }
    scope.coroutineContext[Job]?.invokeOnCompletion { }
    pushSyncKeysFromHandleDynamic(keys)
    // supervisorScope waits for the launched collection, so this call suspends until that
    // collection ends or is cancelled.
    supervisorScope { observeLinkModes(this, keys, view) }
}
