/*
 * Records a preview cycle's optional video and its start and deadline timestamps.
 */
package com.bralefen.home.channels.hot.autoplay

import com.bralefen.bean.feed.VideoFeed

data class PreviewCycleSnapshot(
    val video: VideoFeed?,
    val startedAtElapsedRealtime: Long,
    val deadlineElapsedRealtime: Long,
)
