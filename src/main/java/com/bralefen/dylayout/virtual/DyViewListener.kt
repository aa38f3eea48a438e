package com.bralefen.dylayout.virtual

import com.bralefen.live.layout.bean.FpsInfo

/** What a dynamic layout asks of the screen that shows it: backgrounds, streams and clicks. */
interface DyViewListener {
    fun onSetImageBackground(src: String, force: Boolean)

    fun onClearBackground()

    fun onSetVideoBackground(src: String, mode: Int, loop: Boolean, mute: Int, force: Boolean)

    fun onSetGradientBackground(colors: IntArray, points: FloatArray)

    fun onStreamInfo(uid: String, streamBean: FpsInfo?)

    /** A view marked to dispatch its clicks was clicked. */
    fun onClickView(id: String)
}
