// Written for the build: the first commit lacks it. What the nearby lists ask of the app when a
// row is tapped: open its live room, its picture or the room of a live id.
package com.bralefen.nearby

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.nearby.explore.SealedNearbyExploreItem

interface NearbyInterface {
    fun showLiveBig(context: Context, liveBig: SealedNearbyExploreItem.LiveBig, playList: List<LiveFeed>, from: String, position: Int)

    fun showLiveSmall(context: Context, liveSmall: SealedNearbyExploreItem.LiveSmall, playList: List<LiveFeed>, from: String, position: Int)

    fun showPicture(context: Context, picture: SealedNearbyExploreItem.Picture)

    fun openLiveFeed(feed: LiveFeed)

    fun openLiveRoom(liveId: String?)
}
