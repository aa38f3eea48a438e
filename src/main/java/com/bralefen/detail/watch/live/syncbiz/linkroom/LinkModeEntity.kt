/*
 * Holds one set of link-mode flags and works out from them whether audio and video are actually
 * on. Equality, hashing and toString use only the five constructor values, so entities built from
 * equal inputs compare equal.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import com.bralefen.pk.bean.MemberBean

class LinkModeEntity(
    private val mode: String,
    private val openVideo: Boolean,
    private val openAudio: Boolean,
    private val videoForbid: Boolean,
    private val audioForbid: Boolean
) {
    /**
     * Video is on only if opened, not forbidden and the mode is not an audio mode; openVideo=true
     * with videoForbid=false in an audio mode still gives false.
     */
    private val videoEnabled: Boolean =
        openVideo && !videoForbid && !MemberBean.isAudioMode(mode)

    /**
     * Audio ignores mode: openAudio=true and audioForbid=false gives true in any mode.
     */
    private val audioEnabled: Boolean = openAudio && !audioForbid

    val isAudioEnabled: Boolean
        get() = audioEnabled

    val isVideoEnabled: Boolean
        get() = videoEnabled

    val isOpenAudio: Boolean
        get() = openAudio

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkModeEntity) return false
        if (mode != other.mode) return false
        if (openVideo != other.openVideo) return false
        if (openAudio != other.openAudio) return false
        if (videoForbid != other.videoForbid) return false
        if (audioForbid != other.audioForbid) return false
        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        result = 31 * result + openVideo.hashCode()
        result = 31 * result + openAudio.hashCode()
        result = 31 * result + videoForbid.hashCode()
        result = 31 * result + audioForbid.hashCode()
        return result
    }

    override fun toString(): String {
        return "LinkModeEntity(mode=$mode, openVideo=$openVideo, openAudio=$openAudio, videoForbid=$videoForbid, audioForbid=$audioForbid)"
    }
}
