package com.bralefen.nearby.explore

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * A row of the nearby lists that reports what it shows to the display statistics: the ids of
 * [getStatisticIds] count as shown while the row is attached.
 */
abstract class SealedNearbyExploreViewHolder(view: View) : FeedViewHolder(view) {

    open fun getStatisticIds(): List<String> = emptyList()
}
