/*
 * Implements Contract.Presenter by keeping the given DisplayStatisticRouter, a fixed statistics
 * page name and a feed list that starts empty as private state.
 */
package com.bralefen.home.channels.hot2

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.main.statistic2.DisplayStatisticRouter

class PresenterImpl(statisticRouter: DisplayStatisticRouter)
    : Contract.Presenter {
    private val statisticRouter: DisplayStatisticRouter = statisticRouter
    private val statisticPageName: String = "EXPLORE_HOT_TWO_COLUMN"
    private val feedList: MutableList<BaseFeed> = mutableListOf()


    companion object {
    }
}
