// Written for the build: the first commit lacks it. The app's NearbyInterface: a live row opens its
// room (ActivityJumpCenter), a picture row its author's profile; it keeps the nearby sub
// category that the home categories named.
package com.bralefen.nearby

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.env.AppEnvLite
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.nearby.explore.SealedNearbyExploreItem

object NearbyInterfaceImpl : NearbyInterface {
    /** The nearby sub category of the home categories, once they have loaded. */
    var category: HjFeedCategoryItemSub? = null
        private set

    @JvmStatic
    fun setNearbyCategory(sub: HjFeedCategoryItemSub) {
        category = sub
    }

    override fun showLiveBig(context: Context, liveBig: SealedNearbyExploreItem.LiveBig, playList: List<LiveFeed>, from: String, position: Int) {
        openLive(context, liveBig.live.feed, from)
    }

    override fun showLiveSmall(context: Context, liveSmall: SealedNearbyExploreItem.LiveSmall, playList: List<LiveFeed>, from: String, position: Int) {
        openLive(context, liveSmall.live.feed, from)
    }

    override fun showPicture(context: Context, picture: SealedNearbyExploreItem.Picture) {
        ActivityJumpHelper.openUserProfile(context, picture.feed.getAuthorId(), "nearby", 0)
    }

    override fun openLiveFeed(feed: LiveFeed) {
        openLive(AppEnvLite.getContext(), feed, "nearby")
    }

    override fun openLiveRoom(liveId: String?) {
        ActivityJumpCenter.jumpToLiveRoom(AppEnvLite.getContext(), liveId, "nearby", "nearby", null)
    }

    private fun openLive(context: Context, feed: LiveFeed, from: String) {
        ActivityJumpCenter.jumpToWatchLive(from, "nearby", context, feed.getAuthorId(), feed.relateid, from, feed.relateid)
    }
}
