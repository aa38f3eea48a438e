/*
 * Passes each local audio mute value for the current user to a LocalMuteFlowCollector, suspending
 * while collecting; returns at once without a holder or flow.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.lifecycle.lifecycleScope
import com.bralefen.detail.watch.live.syncbiz.linkroom.getLocalAudioMute
import com.bralefen.user.UserUtilsLite

/**
 * 本地静音协程
 */
suspend fun MultiLinkMicFragment.collectLocalMute() {
    val holder = this.linkRoomHolder ?: return
    val myUid = UserUtilsLite.getUserId()
    holder.getLocalAudioMute(myUid, this.lifecycleScope)
        ?.collect(LocalMuteFlowCollector(this))
}
