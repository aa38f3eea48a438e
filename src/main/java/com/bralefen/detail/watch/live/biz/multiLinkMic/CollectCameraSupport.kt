/*
 * Mirrors the local user's video mute state, inverted, into coHost, suspending while collecting;
 * returns at once if there is no holder.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.lifecycle.lifecycleScope
import com.bralefen.detail.watch.live.syncbiz.linkroom.getLocalVideoMute
import com.bralefen.user.UserUtilsLite

/**
 * 摄像头支持协程
 */
suspend fun MultiLinkMicFragment.collectCameraSupport() {
    val holder = this.linkRoomHolder ?: return
    val myUid = UserUtilsLite.getUserId()
    holder.getLocalVideoMute(myUid, this.lifecycleScope)
        ?.collect { coHost = !it }
}
