/*
 * Exposes the current link-room state as read-only StateFlows, so collectors always see the latest
 * value; the sync value and link state may be null.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.StateFlow

/**
 * 连线当前state
 */
interface LinkRoomHolder {
    val syncValue: StateFlow<SyncValue?>

    /**
     * 连线状态
     */
    val linkState: StateFlow<SealedLink?>

    val linkRoomId: StateFlow<String>

    val linkModes: StateFlow<Map<String, LinkModeEntity>>
}
