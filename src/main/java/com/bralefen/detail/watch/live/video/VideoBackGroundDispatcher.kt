/*
 * Works out the video-area background from a settable background, the current feed and whether any
 * media info exists, exposing it as an eagerly started state flow. resolveVideoBackground holds
 * the decision rule.
 */
package com.bralefen.detail.watch.live.video

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.dyview.DyBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class VideoBackGroundDispatcher(
    scope: CoroutineScope,
    feedState: StateFlow<BaseFocusFeed?>,
    mediaInfos: StateFlow<List<WatchRenderInfo>>,
    ) {
    private val backgroundState = MutableStateFlow<DyBackground>(DyBackground.NO_BACKGROUND)

    /**
     * Only whether the media list is empty matters, so list updates that keep it empty or
     * non-empty don't re-run the resolver.
     */
    val videoBackgroundState = combine(
        backgroundState, feedState, mediaInfos.map { it.isNotEmpty() }.distinctUntilChanged()
    ) { background, feed, hasMediaInfo -> resolveVideoBackground(background, feed, hasMediaInfo)
    }.stateIn(scope, SharingStarted.Eagerly, DyBackground.NO_BACKGROUND)

    fun setBackground(background: DyBackground) {
        backgroundState.update { background }
    }

    companion object
}

fun resolveVideoBackground(
    videoBackground: DyBackground,
    feed: BaseFocusFeed?,
    hasMediaInfo: Boolean,
    keepBackgroundWhenNoMediaInfo: Boolean = videoBackground is DyBackground.RnLayoutBackground,
): DyBackground {
    // Without a feed the result is UNDEFINED, whatever the other inputs are.
    if (feed == null) {
        return DyBackground.UNDEFINED
    }
    // With an empty media list, an image background on a non-P-room feed gives NO_BACKGROUND,
    // while an RN layout background is kept by default.
    if (hasMediaInfo || keepBackgroundWhenNoMediaInfo || (feed is LiveFeed && feed.isPRoom)) {
        return videoBackground
    }
    return DyBackground.NO_BACKGROUND
}
