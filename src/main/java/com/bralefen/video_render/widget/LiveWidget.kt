package com.bralefen.video_render.widget

/**
 * One user's video on the render engine's screens, under the user's uid: it knows the size of the
 * video it shows (the remote side tells it through onSizeChanged).
 */
open class LiveWidget(val uid: String?) {

    @Volatile
    var videoWidth: Int = 0
        private set

    @Volatile
    var videoHeight: Int = 0
        private set

    /** The video's size changed (its first frame arrived, or the sender changed it). */
    fun onSizeChanged(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }
}
