/*
 * Converts feeds into LiveWatch items and opens WatchesList2Activity with them. It also holds a
 * guide listener that launches those lives when guide data arrives, but only while the helper has
 * no room id.
 */
package com.bralefen.snackbar.bar

import android.content.Context
import android.text.TextUtils
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.snackbar.DialogPopOutHoleBean

/**
 * Keeps the feed order. Every element is cast to LiveFeed, so any other BaseFeed subtype throws
 * ClassCastException.
 */
fun toLiveWatches(feeds: List<BaseFeed>): MutableList<LiveWatch> {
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
    // Each caller's feed object gets its firstSource set to from before conversion.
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

/**
 * SnackBarHelper's new-user live guide listener: the guide shows while no room is watched, and
 * accepting it opens its lives in the room.
 */
class NewUserGuideOpener(private val helper: SnackBarHelper) : DialogPopOutHoleBean.EnterRoomGuideListener {

    override fun onGuideDataReady(context: Context, data: NewUserLiveData?, needSubscribe: Boolean) {
        // Null data or null feeds return at once, and an empty list starts nothing.
        val feeds = data?.feeds ?: return
        if (feeds.isNotEmpty()) {
            // The same "new_user_guide" string serves as both the tag and the source.
            startWatchesFromFeeds(context, "new_user_guide", feeds, "new_user_guide")
        }
    }

    /**
     * The shown, dismissed and state-change callbacks do nothing here.
     */
    override fun onGuideShown() {}

    override fun onGuideDismissed() {}

    override fun onGuideStateChanged(showing: Boolean) {}

    /**
     * The guide is allowed only while helper.roomId is null or empty.
     */
    override fun shouldShowGuide(): Boolean = TextUtils.isEmpty(helper.roomId)
}
