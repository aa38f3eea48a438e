/*
 * Common base type for the nearby explore holders; adds nothing to FeedViewHolder.
 */
package com.bralefen.nearby.explore.viewholder

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

open class NearbyLikeExploreViewHolder(view: View) : FeedViewHolder(view)
