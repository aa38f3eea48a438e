/*
 * Starts a preview player either into a plain view group for a video feed, or into an autoplay
 * container with a picture ratio and centring flag, reporting play state to the listener.
 */
package com.bralefen.home.channels.hot.autoplay

import android.view.ViewGroup
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.play.BralefenPlayView

interface HotPreviewPlayerStarter {
    fun start(
        container: ViewGroup,
        player: BralefenPlayView,
        video: VideoFeed,
        listener: BralefenPlayView.OnPlayStateListener
    )

    fun startInContainer(
        container: AutoPlayContainer,
        player: BralefenPlayView,
        listener: BralefenPlayView.OnPlayStateListener,
        pictureRatioNum: Int,
        showInCenter: Boolean
    )
}
