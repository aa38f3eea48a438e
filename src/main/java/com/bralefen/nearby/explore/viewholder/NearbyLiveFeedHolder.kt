/*
 * Contract for a holder that shows a pair of live feeds: bind the feeds, pass a player pool to
 * either side, and stop auto-play.
 */
package com.bralefen.nearby.explore.viewholder

import androidx.core.util.Pools
import com.bralefen.nearby.explore.NearbyLikeExplore
import com.bralefen.play.BralefenPlayView

interface NearbyLiveFeedHolder {
    fun bindFeeds(feeds: NearbyLikeExplore.LiveFeeds)

    fun recycleLeftPlayer(pool: Pools.Pool<BralefenPlayView>)

    fun recycleRightPlayer(pool: Pools.Pool<BralefenPlayView>)

    fun stopAutoPlay()
}
