/*
 * Attaches a pooled player to a container, either as a muted live preview or as a muted looping
 * video. The live path configures the player, picks its scaling, calls prepare() and then inserts
 * it at the given child index with a size taken from the container.
 */
package com.bralefen.home.channels.hot.autoplay

import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.bean.feed.LiveFeedExtPkInfo
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.play.BralefenPlayView

private fun BralefenPlayView.configPlayView2(
    playingListener: BralefenPlayView.OnPlayStateListener,
    sn: String?,
    usign: String?,
    pullUrl: String?,
    encode: String?,
    previewDuration: Int,
) {
    "configPlayView() called with:, sn = $sn, usign = $usign"
    setOnPlayStateListener(playingListener)
    setMuted(true)
    setVolume(0)
    setLiveInfo(sn, usign, pullUrl, encode)
}

fun addPlayView(
    container: FrameLayout,
    playViewIndex: Int,
    playView: BralefenPlayView,
    pkLiveInfo: LiveFeedExtPkInfo,
    onPlayStateListener: BralefenPlayView.OnPlayStateListener,
    previewDuration: Int,
    pictureRatioNum: Int,
    showInCenter: Boolean
) {
    playView.configPlayView2(
        onPlayStateListener,
        pkLiveInfo.sn,
        pkLiveInfo.usign,
        pkLiveInfo.pullUrl,
        pkLiveInfo.encode,
        previewDuration
    )
    //设置播放器剪切显示比例
    if (showInCenter) {
        playView.setFitCenter()
    } else if (pictureRatioNum in 0..100) {
        // Reached only when showInCenter is false and the number is in 0..100, e.g. 75 gives a
        // 0.75 ratio; any other number falls back to setFitCenter below.
        playView.setPictureRatio(pictureRatioNum / 100f)
    } else {
        playView.setFitCenter()
    }
    playView.prepare()
    // MATCH_PARENT is used only when the container is still 0×0, e.g. before layout; otherwise the
    // player gets the container's current pixel size.
    container.addView(
        playView,
        playViewIndex,
        if (container.width == 0 && container.height == 0) ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        else ViewGroup.LayoutParams(container.width, container.height)
    )
}

fun addVideoPlayView(
    container: ViewGroup,
    playView: BralefenPlayView,
    video: VideoFeed,
    onPlayStateListener: BralefenPlayView.OnPlayStateListener
) {
    playView.setOnPlayStateListener(onPlayStateListener)
    playView.setMuted(true)
    playView.setLooping(true)
    playView.setVolume(0)
    playView.setFitCenter()
    (playView.parent as? ViewGroup)?.let { group ->
        group.removeView(playView)
    }
    // The detach just above lets a player still held by another container be moved without addView
    // failing.
    playView.setVideoPath(video.mp4)
    // Index 0 makes the player the container's first child, so it is drawn beneath the others.
    container.addView(
        playView, 0,
        ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    )
}
