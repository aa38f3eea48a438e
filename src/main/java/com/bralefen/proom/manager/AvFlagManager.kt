package com.bralefen.proom.manager

import com.bralefen.proom.ProomStateUtils

/** Reads one party-room member's av_flags; video counts as carried when it is allowed. */
class AvFlagManager(private val avFlags: Int) {

    fun hasVideo(): Boolean = ProomStateUtils.isVideoAllowed(avFlags)
}
