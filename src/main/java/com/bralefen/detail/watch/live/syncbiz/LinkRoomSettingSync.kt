/*
 * Answers, per uid, whether a link room member's microphone or camera is forbidden by scanning the
 * setting's member list.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkSetting
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkSettingMember

class LinkRoomSettingSync(multiLinkBean: LinkSetting) : SealedLinkRoomSetting() {

    private val linkSetting: LinkSetting = multiLinkBean

    /**
     * 是否麦克风是否禁言了
     */
    fun isAudioForbidden(uid: String): Boolean {
        val find: LinkSettingMember? = linkSetting.members?.find {
            it?.uid == uid
        }
        // A null member list, an unknown uid or a null flag all give false, and with duplicate
        // uids the first match wins.
        return find?.audio_forbid == true
    }

    /**
     * 是否摄像头是否禁用了
     */
    fun isVideoForbidden(uid: String): Boolean {
        val find: LinkSettingMember? = linkSetting.members?.find {
            it?.uid == uid
        }
        return find?.video_forbid == true
    }
}
