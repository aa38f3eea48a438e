package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData

/**
 * A page of the nearby lives: the feeds as the server sent them (the loader keeps them by id),
 * their cards, the offset of the next page and whether one follows.
 */
class NearbyLiveFeedList(
    val cursor: String?,
    val hasMore: Boolean,
    val feeds: List<BaseFocusFeed>,
    val liveFeeds: List<NearbyLiveFeed>
)

/** A page of the voice lives: the section to show and the feeds it was made of. */
class VoiceLiveFeedList(val voiceWrapper: VoiceLiveWrapper, val feeds: List<BaseFocusFeed>)

fun FocusData.toNearbyLiveFeedList(): NearbyLiveFeedList {
    val focusFeeds = feeds?.filterIsInstance<BaseFocusFeed>() ?: emptyList()
    return NearbyLiveFeedList(offset, more, focusFeeds, focusFeeds.map { it.toNearbyLiveFeed() })
}

fun BaseFocusFeed.toNearbyLiveFeed() =
    NearbyLiveFeed(distance, location, image ?: "", corner_small ?: "", author?.nickname ?: "", relateid ?: "")

fun BaseFocusFeed.toVoiceLiveFeed() =
    NearbyVoiceLiveFeed(watches, image ?: "", corner_small ?: "", author?.nickname ?: "", relateid ?: "")
