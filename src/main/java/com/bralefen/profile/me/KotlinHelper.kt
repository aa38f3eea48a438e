package com.bralefen.profile.me

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.utils.ActivityJumpUtils

/**
 * Opens feeds picked in a list. The list itself is handed to the watch pager under [tag] by the
 * caller beforehand (WatchesPagerManager.putFeeds).
 */
object KotlinHelper {

    /**
     * Opens the live room of [baseFeed], picked at [position] of the list kept under [tag]; [from]
     * tells where the user came from and [extra] is handed on with it. A feed that is no live room
     * (or none) opens nothing.
     */
    fun openFeed(baseFeed: BaseFeed?, context: Context, from: String, tag: String, position: Int, extra: String?) {
        val feed = baseFeed as? LiveFeed ?: return
        ActivityJumpUtils.jumpLiveActivity(context, feed, from, tag, position, extra, false)
    }

    /**
     * Opens the live room of [feed] from the list kept under [tag] (the new-user live entry);
     * [source] tells the room where the user came from. [enterAuto] marks the user's first,
     * automatic entry, which the room takes no differently.
     */
    fun startWatchWithSource(context: Context, source: String, feed: LiveFeed, channel: String, tag: String,
                             position: Int, extra: String?, enterAuto: Boolean) {
        ActivityJumpUtils.jumpLiveActivity(context, feed, source, tag, position, extra, enterAuto)
    }

    fun startWatch(context: Context, feed: LiveFeed, channel: String, tag: String, position: Int, extra: String?,
                   enterAuto: Boolean) {
        ActivityJumpUtils.jumpLiveActivity(context, feed, channel, tag, position, extra, enterAuto)
    }
}
