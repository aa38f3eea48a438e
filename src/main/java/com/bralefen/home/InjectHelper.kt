package com.bralefen.home

import com.bralefen.home.classify.ExploreClassifyFeedFragment

object InjectHelper {
    /** Makes the pages of the home sub categories; each page is the classified feed of its sub. */
    var homeInterface: HomeInterface? = object : HomeInterface {
        override fun createPage(sub: com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub, position: Int,
                                topOffset: kotlinx.coroutines.flow.StateFlow<Int>) =
            ExploreClassifyFeedFragment.newInstance(sub, position)
    }

    fun homeInterface(): HomeInterface? = homeInterface
}
