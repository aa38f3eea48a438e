/*
 * Holds one video size change and passes it to the listener, with uid as text.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

internal class VideoSizeChangedNotice(
    private val listener: IMineRtcListener,
    private val uid: Int,
    private val width: Int,
    private val height: Int,
    private val rotation: Int
) {

    /**
     * Each read of this property calls the listener again.
     */
    val dispatch: Unit
        get() {
            listener.onVideoSizeChanged(uid.toString(), width, height, rotation)
        }
}
