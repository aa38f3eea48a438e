package com.bralefen.proom

import com.bralefen.proom.bean.ProomUser

/**
 * Reads a party-room member's av_flags: each check is true only when its bit is set, with the bits
 * ProomUser keeps (audio open 1, audio allowed 2, video open 4, video allowed 8).
 */
object ProomStateUtils {

    @JvmStatic
    fun isAudioOpen(avFlags: Int): Boolean = hasFlag(avFlags, ProomUser.AUDIO_OPEN)

    @JvmStatic
    fun isAudioAllowed(avFlags: Int): Boolean = hasFlag(avFlags, ProomUser.AUDIO_AUTH)

    @JvmStatic
    fun isVideoOpen(avFlags: Int): Boolean = hasFlag(avFlags, ProomUser.VIDEO_OPEN)

    @JvmStatic
    fun isVideoAllowed(avFlags: Int): Boolean = hasFlag(avFlags, ProomUser.VIDEO_AUTH)

    /**
     * Whether a seat's video prop (its layout's "video": 0 for an audio seat) shows video: any
     * positive value does.
     */
    @JvmStatic
    fun isVideoOn(video: Int): Boolean = video > 0

    private fun hasFlag(avFlags: Int, flag: Int): Boolean = avFlags and flag == flag
}
