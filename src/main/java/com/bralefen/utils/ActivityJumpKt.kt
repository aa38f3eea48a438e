package com.bralefen.utils

import android.content.Context
import android.os.Bundle
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.dispatch.ActivityJumpCenter

/** Jumps that the feed lists share. */
object ActivityJumpKt {

    /**
     * Opens the watch screen at a live feed of a list ([rankName] names the list whose feeds the
     * pager holds); [firstSource] tells where the user came from. The live room takes none of the
     * other values.
     */
    @JvmStatic
    fun jumpToWatches(
        context: Context, feed: LiveFeed, from: String?, rankName: String?, position: Int, clickPlay: Boolean,
        page: String?, tjdot: String?, params: Bundle?, firstSource: String?, secondSource: String?, positionInList: Int
    ) {
        ActivityJumpCenter.jumpToWatchLive(firstSource, page, context, feed.author?.uid, feed.relateid, from, feed.relateid)
    }
}
