/*
 * Gives every play-state callback an empty body, so a subclass of this open class overrides only
 * the events it cares about. The constructor's tag has a default value, so callers may omit it.
 */
package com.bralefen.play

/**
 * 简单的播放状态监听器
 */
open class SimplePlayStateListener(private val tag: String = "PlayStateListener") : BralefenPlayView.OnPlayStateListener {

    override fun onProgress(total: Int, progress: Int) {
        "onProgress() called with: total = $total, progress = $progress"
    }

    override fun onError(what: Int, extra: Int) {
        "onError() called with: what = $what, extra = $extra"
    }

    override fun onBufferingStart() {
    }

    override fun onBufferingStop() {
    }

    override fun onPlayCompelete() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        "onVideoSizeChanged() called with: width = $width, height = $height"
    }

    override fun onPlayFirstFrame() {
    }

    override fun onSeekCompelete() {
    }


    companion object
}
