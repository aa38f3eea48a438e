package com.bralefen.home

import com.bralefen.detail.watch.simple.SimpleWatchContainerFragment
import com.bralefen.game.fragment.GameTeamFragment2
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.nearby.explore.NearbyLikeExploreFragment
import com.bralefen.staggeredfeed.sub.feed2.SubStaggeredFeedFragment2
import com.bralefen.staggeredfeed.toFeedCategory

object InjectHelper {
    /**
     * Makes the pages of the home sub categories: the hot sub and a sub of the staggered style get
     * the staggered feed of their rank (SubStaggeredFeedFragment2, made as the hot channel makes
     * its list), the game team sub its team list (GameTeamFragment2), the nearby-like sub its like
     * tab (NearbyLikeExploreFragment), any other (and the square and nearby subs, whose pages are
     * their own) the classified feed of its sub; an immersive sub (feed_style immerse) the
     * full-screen watch list of its rank (SimpleWatchContainerFragment).
     */
    var homeInterface: HomeInterface? = object : HomeInterface {
        override fun createPage(sub: com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub, position: Int,
                                topOffset: kotlinx.coroutines.flow.StateFlow<Int>): androidx.fragment.app.Fragment =
            if (sub.isImmerse) {
                SimpleWatchContainerFragment.newInstance(sub, position, sub.name ?: "")
            } else if (sub.isGmaeTeam) {
                GameTeamFragment2.newInstance(sub, position)
            } else if (sub.isHot || (sub.useStaggered && !sub.isSquare && !sub.isNearby && !sub.isNearbyLike)) {
                val rankName = sub.rank_name ?: "live"
                SubStaggeredFeedFragment2.newInstance(
                    sub.name, "", rankName, sub.name ?: "", sub.toFeedCategory(), position, rankName = rankName
                )
            } else if (sub.isNearbyLike) {
                NearbyLikeExploreFragment.newInstance(sub)
            } else {
                ExploreClassifyFeedFragment.newInstance(sub, position)
            }
    }

    fun homeInterface(): HomeInterface? = homeInterface
}
