package com.bralefen.snackbar.bar

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.toLiveWatch

/**
 * Every feed must be a LiveFeed, else the cast throws; order is kept.
 */
fun toLiveWatches(feeds: List<BaseFeed>): List<LiveWatch> {
    val result: MutableList<LiveWatch> = ArrayList(feeds.size)
    for (feed in feeds) {
        result.add((feed as LiveFeed).toLiveWatch())
    }
    return result
}

fun startWatchesFromFeeds(
    context: Context,
    tag: String,
    feeds: List<BaseFeed>,
    from: String
) {
    // Mutates the caller's feeds before conversion.
    feeds.forEach { feed ->
        feed.firstSource = from
    }
    WatchesList2Activity.startWatches(
        context,
        tag,
        toLiveWatches(feeds),
        from = from
    )
}
