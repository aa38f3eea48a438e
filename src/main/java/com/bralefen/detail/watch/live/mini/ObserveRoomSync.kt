/*
 * Turns the room's synced key/value state into the list of render entries for the mini window.
 * proomUsersFlow derives a per-user view of the sync map on the service's lifecycleScope. Each
 * emission becomes one WatchRenderInfo per user, with media info built from the user's CDN stream
 * and relay. The whole list then replaces renderInfoFlow.
 */
package com.bralefen.detail.watch.live.mini

import android.graphics.Rect
import androidx.lifecycle.lifecycleScope
import com.bralefen.detail.watch.live.core.DyMediaInfo
import com.bralefen.detail.watch.live.core.DyMediaRelay
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.proom.proomUsersFlow
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * A null selfUid is passed on as an empty string, and the call suspends for as long as collection
 * runs.
 */
internal suspend fun HjMiniService.observeRoomSync(
    roomSyncValuesMap: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
    selfUid: String?
): Unit =
    roomSyncValuesMap.proomUsersFlow(selfUid ?: "", lifecycleScope)
        .collect { usersMap ->
            val anchorInfo = usersMap?.users?.mapIndexed { index, it ->
                val cdnStream = it.cdn_stream
                // The non-null assertion on sn throws if any user lacks it, which ends the
                // collect.
                val mediaInfo = DyMediaInfo(
                    it.sn!!,
                    cdnStream?.pull_url,
                    cdnStream?.encode,
                    DyMediaRelay(it.relay?.usign ?: "")
                )
                // The list index is both the id and the position. Rect, mode and both flags start
                // empty.
                WatchRenderInfo(
                    index.toString(),
                    it.getUserId() ?: "",
                    index,
                    Rect(),
                    false,
                    false,
                    mode = "",
                    dyMediaInfo = mediaInfo
                )
            }.orEmpty()
            // A null usersMap or user list yields an empty list, which clears every entry. Each
            // emission replaces the list rather than merging into it.
            renderInfoFlow.update { anchorInfo }
        }
