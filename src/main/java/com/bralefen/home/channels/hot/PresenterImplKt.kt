/*
 * Turns hot-channel feeds into display items. buildHotResult passes each feed through
 * buildHotItem, keeps only the feeds that yield an item, and returns the trimmed result beside the
 * item list, in the same order. buildHotItem picks the item type from the feed's class. It returns
 * null for null feeds, unknown classes, and banners or action rows with no content.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.ActionFeedHot
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PKFourLiveFeed
import com.bralefen.bean.feed.PKListLiveFeed
import com.bralefen.bean.feed.TopCarouselFeed

/**
 * Keeps only the feeds that map to a hot item and returns them together with those items. A live
 * cell's location is left blank when it is one of [ignoreLocations].
 */
fun buildHotResult(
    title: String,
    hotResult: HotFeedResult,
    ignoreLocations: List<String> = emptyList()
): HotResultWithHotItem {
    val items = mutableListOf<HotItem>()
    // The predicate adds the item as a side effect, so items and kept feeds stay index-aligned: an
    // item is added exactly when its feed passes.
    val feeds = hotResult.feeds.filter { feed ->
        buildHotItem(title, feed, ignoreLocations)?.let { items.add(it) } != null
    }
    // Only the feed list is replaced; all other fields of hotResult carry over.
    val updatedResult = hotResult.copy(feeds = feeds)
    return HotResultWithHotItem(updatedResult, items)
}

fun buildHotItem(
    firstButtonName: String,
    feed: BaseFeed?,
    ignoreLocations: List<String> = emptyList()
): HotItem? {
    if (feed == null) return null
    return when (feed) {
        is ActivityBannerFeed -> feed.cards.takeIf { it.isNotEmpty() }?.let { BannerItemList(firstButtonName, it) }
        is LiveFeed -> if (feed.styleClass == 1) HotBigFeedGrid(feed) else {
            val title = when {
                // Game rooms with a non-empty title show that title; otherwise the author's
                // verified name is used, or an empty string when there is no author.
                feed.isGame && !feed.title.isNullOrEmpty() -> feed.title!!
                else -> feed.author?.getVerifiedName(20) ?: ""
            }
            HotFeedGrid(
                title = title,
                current_heat = feed.current_heat,
                image_256 = feed.image,
                corner_small = feed.corner_small,
                corner_full = feed.corner_full,
                corner_text = feed.corner_text,
                location = if (ignoreLocations.contains(feed.location)) "" else feed.location,
                rtop = feed.rtop,
                isPRoom = feed.isPRoom,
                roomId = feed.sn,
                usign = feed.relay?.usign,
                force_play_in_list = feed.force_play_in_list
            )
        }

        is HeadLineFeed -> HotHeadLine(feed.data)
        is PKListLiveFeed -> PKItemList(feed)
        is PKFourLiveFeed -> PKFourItemList(feed)
        is DispatchChannelFeed -> HotDispatchChannelList(feed)
        is TopCarouselFeed -> HotCarouselList(feed)
        is ActionFeedHot -> {
            // A null or empty icon list yields no item; only the first five icons are kept.
            feed.icons?.takeIf { it.isNotEmpty() }?.let {
                HotActionList(
                    it.take(5).map { icon ->
                        HotActionIcon(icon.icon, icon.url, icon.name)
                    },
                    feed.style
                )
            }
        }

        else -> null
    }
}
