package com.bralefen.video_render.widget

/**
 * A video file played by the render engine (a room's video background). The decoder is not in the
 * build, so nothing plays; the widget keeps its address and switches.
 */
class H264Widget(val videoUrl: String) : LiveWidget(null) {
    var isMute: Boolean = true
        private set
    var isLoop: Boolean = true
        private set
    var isPaused: Boolean = false
        private set

    fun setMute(mute: Boolean) {
        isMute = mute
    }

    fun setLoop(loop: Boolean) {
        isLoop = loop
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }
}
