package com.bralefen.video.callback

/**
 * What a dynamic's detail page answers about its video and its page: the player's state, the
 * swipe and the comment count. Known only by the members NewDynamicDetailFragment overrides.
 */
interface VideoPlayManager {
    fun onExit()
    fun onVideoDeleted(fromDelete: Boolean)
    fun onVideoReplay()
    fun onVideoPlay()
    fun onPageSelected()
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onVideoStop()
    fun onVideoPause()
    fun onVideoLoading()
    fun onVideoResume()
    fun getVideoDuration(): Int
    fun onVideoPrepared()
    fun onVideoRestart(restarted: Boolean)
    fun isVideoPlaying(): Boolean
    fun isVideoPaused(): Boolean
    fun isVideoMuted(): Boolean
    fun onProgress(total: Int, progress: Int)
    fun isFullScreen(): Boolean
    fun isCompleted(): Boolean
    fun isDestroyed(): Boolean
    fun canSwipe(): Boolean
    fun isLoading(): Boolean
    fun seekTo(seekTo: Int)
    fun isBuffering(): Boolean
    fun onCommentNumChanged(num: Int)
    fun onVideoRelease()
    fun onPlayStateChanged(b: Boolean)
    fun getVideoPlayCallback(): VideoPlayCallback?
    fun onVideoStart()
    fun onVideoComplete()
    fun getInputController(): VideoDetailInputController
    fun onVideoError()
    fun isLocked(): Boolean
    fun isMirrored(): Boolean
    fun getPlayPosition(): Int
    fun isLandscape(): Boolean
}
