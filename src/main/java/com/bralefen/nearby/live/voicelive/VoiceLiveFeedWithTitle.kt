package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFeed

/**
 * The first page of the voice live page: the page's title, its cards with the paging of the list
 * ([feedListWrapper], which the loader reads as [pageInfo]) and the feeds they were made of.
 */
class VoiceLiveFeedWithTitle(
    val title: String?,
    val feedListWrapper: FeedListWrapper<VoiceLiveFeed>,
    val feeds: List<BaseFeed>
) {
    val pageInfo: FeedListWrapper<VoiceLiveFeed>
        get() = feedListWrapper
}
