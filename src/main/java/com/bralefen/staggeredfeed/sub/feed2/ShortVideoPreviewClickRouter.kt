/*
 * Decides what a short-video preview tap opens, based on a snapshot taken at tap time. A
 * ShortVideo snapshot opens the detail only when its video is the identical instance both bound to
 * the cell and held by the current feed. Any other snapshot opens the live room, with playing set
 * true only for LivePlaying.
 */
package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.bean.feed.VideoFeed
import com.bralefen.home.channels.hot.ShortVideoPreviewClickSnapshot

object ShortVideoPreviewClickRouter {
    fun route(
        clickSnapshot: ShortVideoPreviewClickSnapshot,
        boundVideo: VideoFeed?,
        currentFeedVideo: VideoFeed?,
        openShortVideoDetail: (VideoFeed) -> Boolean,
        openLiveRoom: (Boolean) -> Unit
    ) {
        when (clickSnapshot) {
            is ShortVideoPreviewClickSnapshot.ShortVideo -> {
                // Only open the detail when the clicked video is still the one bound to the item.
                val video = clickSnapshot.video
                if (video === boundVideo && video === currentFeedVideo) {
                    openShortVideoDetail(video)
                }
            }

            else -> {
                openLiveRoom(clickSnapshot is ShortVideoPreviewClickSnapshot.LivePlaying)
            }
        }
    }
}
