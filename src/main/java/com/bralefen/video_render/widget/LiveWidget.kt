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

    /** Whether the user's face is found in the picture; a face effect waits for it. */
    var faceFound: Boolean = false
        private set

    fun setFaceFind(faceFind: Boolean) {
        faceFound = faceFind
    }

    /** Fills the faces found at the timestamp; no face tracker runs in this build, so none is (-1). */
    fun getFaceInfo(faceInfos: Array<out com.bribenor.FaceUBaseSurface.FaceUFaceInfo>, getEmptyFace: Boolean, timestamp: Long): Int = -1
}
