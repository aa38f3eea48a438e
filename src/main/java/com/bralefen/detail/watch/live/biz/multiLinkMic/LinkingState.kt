/*
 * Immutable per-room, per-user mic state; change it by copying with copy().
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

data class LinkingState(
    /**
     * 房间id
     */
    val roomId: String,

    /**
     * 用户id
     */
    val uid: String,

    /**
     * 是否已上麦
     */
    val onMic: Boolean
)
