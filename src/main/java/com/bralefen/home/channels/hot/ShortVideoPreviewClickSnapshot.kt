package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.VideoFeed

/**
 * What a hot-feed preview showed when it was tapped: a short video (the detail opens if that
 * video is still bound), the live preview playing, or any other phase (cover, preparing, ended),
 * which opens the live room like a live tap.
 */
sealed class ShortVideoPreviewClickSnapshot {
    data class ShortVideo(val video: VideoFeed) : ShortVideoPreviewClickSnapshot()

    object LivePlaying : ShortVideoPreviewClickSnapshot()

    object Other : ShortVideoPreviewClickSnapshot()
}
