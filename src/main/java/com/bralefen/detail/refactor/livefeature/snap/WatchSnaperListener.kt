package com.bralefen.detail.refactor.livefeature.snap

import android.app.Activity

/**
 * What the room's snap feature asks of its room: the activity to work in and whether the room is
 * recording a video at the moment (a picture snap is refused then).
 */
interface WatchSnaperListener {
    fun getActivity(): Activity?

    fun isRecording(): Boolean = false
}
