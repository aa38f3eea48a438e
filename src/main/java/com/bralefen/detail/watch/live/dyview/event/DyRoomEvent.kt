/*
 * Defines the closed set of room-level events as a sealed hierarchy, so a when over them can be
 * exhaustive. Singleton objects carry no data, while data classes carry the payload for user
 * selection, user sync, speaking volume, link id and permission changes.
 */
package com.bralefen.detail.watch.live.dyview.event

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.rtc.IMineRtcListener

/**
 * 房间相关的事件
 */
sealed class DyRoomEvent {

    object UpdateMiniLayoutEvent : DyRoomEvent()
    object RecaleSizeEvent : DyRoomEvent()
    /**
     * 选中或取消选中Proom用户
     */
    data class SelectProomUserEvent(val authorUid: String, val select: Boolean) : DyRoomEvent()

    /**
     * 清除已选中的Proom用户
     */
    object ClearSelectProomUserEvent : DyRoomEvent()

    /**
     * 同步Proom用户信息事件
     */
    data class SyncProomUsersEvent(val proomUsers: ProomUsers?) : DyRoomEvent()

    /**
     * Proom用户关注状态变更
     */
    object ProomUsersFollowStateUpdateEvent : DyRoomEvent()
    /**
     * 说话状态
     */
    data class OnAudioVolumeIndicationEvent(val speakers: Array<IMineRtcListener.AudioVolumeInfo>?, val totalVolume: Int) : DyRoomEvent()

    /**
     * Both fields are plain values, so equal ids and flags compare equal. The volume event
     * differs: it compares its speakers array by reference.
     */
    data class UpdateMultiRoomLinkIdEvent(val id: String?, val removeRelate: Boolean) : DyRoomEvent()

    data class UpdateProomPermissionEvent(val pRoomPermission: PRoomPermission) : DyRoomEvent()
}
