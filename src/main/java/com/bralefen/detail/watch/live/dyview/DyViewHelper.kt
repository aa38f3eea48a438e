/*
 * Walks a dynamic view tree to gather the variables its expressions bind, and routes room events
 * from a shared flow to a DyViewFragment. collectSyncObservables starts a depth-first walk that
 * fills one shared mutable set, so the same pair found in several views is stored once.
 * configureDyRoomEvents starts the collection on the fragment it is called on. The two functions
 * share no state.
 */
package com.bralefen.detail.watch.live.dyview

import androidx.lifecycle.Lifecycle
import com.bralefen.detail.watch.live.dyview.event.DyRoomEvent
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.SharedFlow

/**
 * Returns an empty set when no child expression declares any variables.
 */
fun DyRootView.collectSyncObservables(): Set<SyncObservable> {
    val syncSet = mutableSetOf<SyncObservable>()
    addSyncObservables(syncSet)
    return syncSet
}

/**
 * Depth-first walk. For each child, every key/value entry from its expressions' vars() becomes
 * SyncObservable(key, idName), and then its nested children are visited. Data-class equality lets
 * the set drop duplicates: two expressions that both map "a" to "liveid" add one entry.
 */
private fun DyView.addSyncObservables(syncSet: MutableSet<SyncObservable>) {
    for (dyVirtualView in children) {
        for (ex in dyVirtualView.expressions.values) {
            val expressionVars = ex.vars()
            val syncObservables = expressionVars.map {
                SyncObservable(it.key, it.value)
            }
            syncSet.addAll(syncObservables)
        }
        // Leaf views and empty containers are skipped, because only a DyView can hold children of
        // its own.
        if (dyVirtualView is DyView && dyVirtualView.children.isNotEmpty()) {
            dyVirtualView.addSyncObservables(syncSet)
        }
    }
}

fun DyViewFragment.configureDyRoomEvents(dyRoomFlow: SharedFlow<DyRoomEvent>) {
    // Collection runs inside the repeatOnResumed block given Lifecycle.State.CREATED, and each
    // event is sent by its type to the matching fragment method.
    repeatOnResumed(Lifecycle.State.CREATED) {
        dyRoomFlow.collect { event ->
            when (event) {
                is DyRoomEvent.SelectProomUserEvent -> {
                    setAuthorSelected(event.authorUid, event.select)
                }
                is DyRoomEvent.ClearSelectProomUserEvent -> {
                    releaseProomLink()
                }
                is DyRoomEvent.UpdateProomPermissionEvent -> {
                    updatePermission(event.pRoomPermission)
                }
                is DyRoomEvent.OnAudioVolumeIndicationEvent -> {
                    onAudioVolumeIndication(event.speakers, event.totalVolume)
                }
                is DyRoomEvent.UpdateMultiRoomLinkIdEvent -> {
                    removeSeatRelation(event.id, event.removeRelate)
                }
                // This case matches by equality rather than by type check, and it carries no
                // payload.
                DyRoomEvent.UpdateMiniLayoutEvent -> {
                    stopRendering()
                }
                is DyRoomEvent.SyncProomUsersEvent -> {
                    updateProomUsers(event.proomUsers)
                }
                is DyRoomEvent.ProomUsersFollowStateUpdateEvent -> {
                    refreshFollowStates()
                }
                is DyRoomEvent.RecaleSizeEvent -> {
                    recalculateSize()
                }
            }
        }
    }
}
