/*
 * Holds the current feed list and the LiveFeed/HotItem pairs built from it, so a position in the
 * HotItem list maps back to its LiveFeed. setFeeds rebuilds the pairs only for a new list
 * instance. removeItemAt drops only full-span items.
 */
package com.bralefen.game.adapter

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.toHotItem

internal class GameChatRoomListState {
    private var feeds: List<BaseFeed>? = null
    private var roomPairs: List<Pair<LiveFeed, HotItem>> = emptyList()

    fun setFeeds(nextFeeds: List<BaseFeed>): Boolean {
        // The check is by identity, so passing the same list instance again returns false even if
        // its contents have changed.
        if (feeds === nextFeeds) return false
        feeds = nextFeeds
        // LiveFeeds for which toHotItem returns null are dropped, so positions here can differ
        // from positions in feeds.
        roomPairs = nextFeeds
            .asSequence()
            .filterIsInstance<LiveFeed>()
            .mapNotNull { live -> toHotItem(feed = live)?.let { live to it } }
            .toList()
        return true
    }

    /** 按位置返回对应的房间数据。 */
    fun getLiveFeed(position: Int): LiveFeed? = roomPairs.getOrNull(position)?.first

    fun getLiveFeeds(): List<LiveFeed> = roomPairs.map { it.first }

    fun getHotItems(): List<HotItem> = roomPairs.map { it.second }

    /** @return true if the full-span item was removed; other items return false. */
    fun removeItemAt(position: Int): Boolean {
        // An out-of-range position returns false.
        val item = roomPairs.getOrNull(position)?.second ?: return false
        if ((item as? HotFeedGrid)?.isFullSpan() == true) {
            // feeds is left as it was, so calling setFeeds again with that same instance will not
            // bring the removed item back.
            roomPairs = roomPairs.filterIndexed { i, _ -> i != position }
            return true
        }
        return false
    }
}
