/*
 * Observes the sync keys against the link room holder's link modes. When there is no holder, an
 * empty-map state flow is passed instead, so observation still runs.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.dylayout.virtual.views.DyRootView
import com.prinono.zego.SyncKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun DyViewFragment.observeLinkModes(
    scope: CoroutineScope,
    keys: List<SyncKey.KeyOfSyncKey>,
    view: DyRootView
) = observeSync(
    scope = scope,
    keys = keys,
    view = view,
    flow = linkRoomHolder?.linkModes ?: MutableStateFlow(emptyMap())
)
