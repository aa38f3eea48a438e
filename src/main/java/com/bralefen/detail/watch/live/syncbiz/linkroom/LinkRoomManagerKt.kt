/*
 * Builds the member setting state for one live room from a single sync-map entry. The entry's data
 * is parsed as LinkSetting JSON and wrapped in LinkRoomSettingSync, with NO_LINK_ROOM_SETTING as
 * the fallback.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import com.bralefen.detail.watch.live.syncbiz.LinkRoomSettingSync
import com.bralefen.detail.watch.live.syncbiz.NO_LINK_ROOM_SETTING
import com.bralefen.detail.watch.live.syncbiz.SealedLinkRoomSetting
import com.engine.utils.JSONUtils
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * 禁言设置属性
 */
fun roomSettingFlow(
    flow: StateFlow<Map<KeyOfSyncKey, SyncValue>>,
    scope: CoroutineScope,
    liveId: String
): StateFlow<SealedLinkRoomSetting> {
    // The public entry point only hands off to the private builder.
    return buildMemberSettingFlow(flow, scope, liveId)
}

private fun buildMemberSettingFlow(
    flow: StateFlow<Map<KeyOfSyncKey, SyncValue>>,
    scope: CoroutineScope,
    liveId: String
): StateFlow<SealedLinkRoomSetting> {
    // The key pairs a fixed name with liveId, so each live room reads its own entry.
    val roomMemberSettingKey = KeyOfSyncKey("link_room_member_setting", liveId)
    // Maps without this entry are skipped, so the state keeps its last value. A new value passes
    // only when its v changes, so data that changes under the same v is ignored.
    return flow.mapNotNull { it[roomMemberSettingKey] }.distinctUntilChangedBy { it.v }
        .mapNotNull {
            // A missing entry and a null parse result both end up as NO_LINK_ROOM_SETTING.
            if (it.exists()) {
                JSONUtils.fromJson(
                    LinkSetting::class.java,
                    it.data.toString()
                )?.let(::LinkRoomSettingSync) ?: NO_LINK_ROOM_SETTING
            } else {
                NO_LINK_ROOM_SETTING
            }
        }.stateIn(scope, SharingStarted.Eagerly, NO_LINK_ROOM_SETTING)
}
