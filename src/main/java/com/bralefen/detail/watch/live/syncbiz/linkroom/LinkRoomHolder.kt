package com.bralefen.detail.watch.live.syncbiz.linkroom

import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.StateFlow

/**
 * 连线当前state
 */
interface LinkRoomHolder {
    fun getSyncValue(): StateFlow<SyncValue>

    /**
     * 连线状态
     */
    fun getLinkState(): StateFlow<SealedLink?>

    fun getLinkRoomId(): StateFlow<String>

    /**
     * StateFlow skips a map equal to the current one, and map equality relies on
     * LinkModeEntity.equals.
     */
    fun getLinkModes(): StateFlow<Map<String, LinkModeEntity>>
}
