/*
 * Starts preview playback, either for a VideoFeed in a given container or for a live stream
 * described by an AutoPlayContainer.
 */
package com.bralefen.home.channels.hot.autoplay

import android.view.ViewGroup
import com.bralefen.bean.feed.LiveFeedExtPkInfo
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.play.BralefenPlayView

internal object DefaultHotPreviewPlayerStarter : HotPreviewPlayerStarter {
    override fun start(
        container: ViewGroup,
        player: BralefenPlayView,
        video: VideoFeed,
        listener: BralefenPlayView.OnPlayStateListener,
    ) {
        addVideoPlayView(container, player, video, listener)
    }

    override fun startInContainer(
        container: AutoPlayContainer,
        player: BralefenPlayView,
        listener: BralefenPlayView.OnPlayStateListener,
        pictureRatioNum: Int,
        showInCenter: Boolean,
    ) {
        // The player is stopped and detached from any current parent first, because an Android
        // View can have only one parent and it is about to be given to addPlayView with a new
        // container.
        player.stopPlay(false)
        (player.parent as? ViewGroup)?.removeView(player)
        // The container's stream fields are packed into a LiveFeedExtPkInfo. The index,
        // pictureRatioNum and showInCenter are forwarded unchanged.
        addPlayView(
            container.container,
            container.playViewIndex,
            player,
            LiveFeedExtPkInfo("", container.sn, container.usign, container.pullUrl, container.encode),
            listener,
            0,
            pictureRatioNum,
            showInCenter,
        )
    }
}
