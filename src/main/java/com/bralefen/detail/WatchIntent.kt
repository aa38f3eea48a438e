package com.bralefen.detail

import android.content.Context
import android.content.Intent
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.dispatch.ActivityJumpCenter

/**
 * Builds the intent that opens the watch screen on one live of a list (a banner's cell): the
 * screen's list holds this live alone, from and sourceTag say where it was. The other values tell
 * the statistics where the user came from; the watch screen takes none of them.
 */
object WatchIntent {

    const val EXTRA_FLAG = "flag"

    @JvmStatic
    fun createIntent(
        context: Context, feed: LiveFeed, from: String, position: Int, sourceTag: String, sourcePosition: Int,
        isFocus: Boolean, tjdot: String, pageName: String, reason: String?, rank: Int, fromBanner: Boolean
    ): Intent = ActivityJumpCenter.watchScreenIntent(
        context, "watch_intent_$sourceTag", listOf(feed.toLiveWatch()), from, sourceTag
    )

    /** Puts the watch screen's flag extra on the intent. */
    @JvmStatic
    fun setFlag(flag: Boolean, intent: Intent) {
        intent.putExtra(EXTRA_FLAG, flag)
    }
}
