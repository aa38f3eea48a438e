package com.bralefen.live

/**
 * A part of the anchor's room that reloads itself when the live comes back: on a refresh the room
 * asks for, when the live resumes, on the screen's resume, and when a battle starts or ends.
 */
interface LiveViewBlinker {
    fun onRefreshRequested()

    fun onLiveStateResumed()

    fun onResumeRefresh()

    fun onBattleStateChanged()
}
