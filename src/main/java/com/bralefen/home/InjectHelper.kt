package com.bralefen.home

import com.bralefen.detail.watch.simple.SimpleWatchContainerFragment
import com.bralefen.expansionwall.fragment.ExpansionWallListFragment
import com.bralefen.game.fragment.GameTeamFragment2
import com.bralefen.home.channels.hot2.HotFragment2
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.main.exploretag.video.ExploreVideoMultiFragment
import com.bralefen.nearby.explore.NearbyExploreFragment
import com.bralefen.nearby.explore.NearbyLikeExploreFragment
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.sub.audio.PartyRoomContainerFragment
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.staggeredfeed.sub.feed2.EmotionFragment
import com.bralefen.staggeredfeed.sub.feed2.SubStaggeredFeedFragment2
import com.bralefen.staggeredfeed.sub.feed2.toEmotionChannelConfig
import com.bralefen.staggeredfeed.toFeedCategory

object InjectHelper {
    /**
     * Makes the pages of the home sub categories: an immersive sub (feed_style immerse) the
     * full-screen watch list of its rank (SimpleWatchContainerFragment), the game team sub its team
     * list (GameTeamFragment2), the party sub (rank tag_pr_party) its party rooms by category
     * (PartyRoomContainerFragment), the hot sub the hot channel (HotFragment2, which shows the
     * staggered feed of its rank), an emotion sub (type emotion) its mood tabs, one staggered feed
     * of each child sub (EmotionFragment), the expansion wall sub (type expansion_wall) the wall's
     * declarations (ExpansionWallListFragment), the video sub (rank video, the rank that
     * ExploreVideoFragment names its video tab) the video page (ExploreVideoMultiFragment), a sub of the staggered style the staggered feed of its rank
     * (SubStaggeredFeedFragment2, made as the hot channel makes its list), the nearby-like sub its
     * like tab (NearbyLikeExploreFragment), the nearby sub its discovery list (NearbyExploreFragment),
     * any other (and the square sub, whose page is its own) the classified feed of its sub.
     */
    var homeInterface: HomeInterface? = object : HomeInterface {
        override fun createPage(sub: com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub, position: Int,
                                topOffset: kotlinx.coroutines.flow.StateFlow<Int>): androidx.fragment.app.Fragment =
            if (sub.isImmerse) {
                SimpleWatchContainerFragment.newInstance(sub, position, sub.name ?: "")
            } else if (sub.isGmaeTeam) {
                GameTeamFragment2.newInstance(sub, position)
            } else if (sub.rank_name == com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub.CATEGORY_PARTY) {
                PartyRoomContainerFragment.newInstance(sub.default_rank_name ?: "", "home", sub.name)
            } else if (sub.isHot) {
                HotFragment2.newInstance(android.os.Bundle().apply { putParcelable("category", sub) }, 0, false)
            } else if (sub.type == FeedCategory.TYPE_EMOTION) {
                val category = sub.toFeedCategory()
                val rankName = sub.rank_name ?: ""
                EmotionFragment.newInstance(
                    sub.name, "", rankName, sub.name ?: "", category, position, false, 30_000L,
                    ShowConfig.DEFAULE_SHOWCONFIG, false, 0, false, rankName, sub.toEmotionChannelConfig(category)
                )
            } else if (sub.isExpansionWall) {
                ExpansionWallListFragment.newInstance()
            } else if (sub.rank_name == "video") {
                ExploreVideoMultiFragment.newInstance()
            } else if (sub.useStaggered && !sub.isSquare && !sub.isNearby && !sub.isNearbyLike) {
                val rankName = sub.rank_name ?: "live"
                SubStaggeredFeedFragment2.newInstance(
                    sub.name, "", rankName, sub.name ?: "", sub.toFeedCategory(), position, rankName = rankName
                )
            } else if (sub.isNearbyLike) {
                NearbyLikeExploreFragment.newInstance(sub)
            } else if (sub.isNearby) {
                NearbyExploreFragment.newInstance(sub)
            } else {
                ExploreClassifyFeedFragment.newInstance(sub, position)
            }
    }

    fun homeInterface(): HomeInterface? = homeInterface
}
