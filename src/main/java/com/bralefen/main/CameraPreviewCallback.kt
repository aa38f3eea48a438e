package com.bralefen.main

/**
 * The link mode chosen in a camera preview before applying to link (written for the build from the
 * party room's callback): AR, audio, video, or a mode by name.
 */
interface CameraPreviewCallback {
    fun onArSelected()
    fun onAudioSelected()
    fun onModeSelected(mode: String)
    fun onVideoSelected()
}
