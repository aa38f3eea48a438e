/*
 * Pairs a hot-channel presenter with its view manager. The presenter exposes the feeds, paging,
 * visibility and click reporting. The view manager renders HotItem lists, loading and error
 * states, bottom banners and urgent pushes. attachView hands the presenter its ViewManager, and
 * ViewManager is typed on Presenter through BaseViewManger, so each side is written only against
 * the other's interface. Lifecycle hooks are split between them: onResume and onDestroy on the
 * presenter, onPause and onStop on the view manager.
 */
package com.bralefen.home.channels.hot

import android.content.Context
import android.view.View
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Failure
import com.bralefen.staggeredfeed.BasePresenter
import com.bralefen.staggeredfeed.BaseViewManger
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware

interface Contract {
    interface Presenter : BasePresenter {
        fun loadInitial()
        fun loadMoreAt(position: Int?)
        fun refresh()
        val count: Int
        val feeds: List<BaseFeed>
        val params: HotFeedParams
        fun getFeedAt(position: Int): BaseFeed
        val liveFeeds: List<LiveFeed>
        val statistic: HotLiveStatistic
        fun setPhysical(isPhical: Boolean)
        fun hasMore(): Boolean
        fun onResume()
        fun setUserVisible(visibleToUser: Boolean)
        fun onDestroy()
        /**
         * Connects the presenter to the ViewManager it reports results through.
         */
        fun attachView(viewManager: ViewManager)
        fun onScrolled(position: Int, lastVisiblePosition: Int)
        fun onLiveFeedClick(positionInFeed: Int, position: Int, liveFeed: LiveFeed?)
        /**
         * All click context, including the visibility hint, arrives as arguments rather than from
         * presenter state.
         */
        fun reportClick(
            firstButtonName: String?,
            secondSource: String?,
            hotName: String,
            hotType: String,
            tagPosition: Int,
            userVisibleHint: Boolean
        )
        fun onItemShown(position: Int)
        fun onItemDisplayed(position: Int)
        fun onItemDetached(position: Int)
    }

    interface ViewManager : BaseViewManger<Presenter> {
        /**
         * There are three ways to update the list: replace it, append a page, or diff an old list
         * against a new one; the first two also say whether more pages exist.
         */
        fun showItems(hotItemList: List<HotItem>, more: Boolean)
        fun appendItems(hotItemList: List<HotItem>, more: Boolean)
        fun diffItems(oldList: List<HotItem>, newList: List<HotItem>)
        /**
         * Load-more, refresh and general errors each have their own entry point, each carrying the
         * Failure.
         */
        fun showLoadMoreError(failure: Failure)
        fun showRefreshError(failure: Failure)
        fun getItemViewType(hotItem: HotItem): Int
        fun getSpanForPosition(position: Int): Int
        fun showLoading()
        fun showError(failure: Failure)
        fun hideLoading()
        fun initFromContext(context: Context?)
        /**
         * Takes every scroll, swipe, app-bar and overlap hook in one call; any of them may be
         * null.
         */
        fun setupList(
            firstButtonName: String?,
            rvPaddingBottom: Int,
            onScrollOffset: SwipeToLoadLayout.OnScrollOffset?,
            swipeTrigger: SwipeTrigger?,
            swipeRefreshTrigger: SwipeRefreshTrigger?,
            appBarOffsetAware: AppBarOffsetAware?,
            requestCheckOverlap: RequestCheckOverlap?,
            rankName: String?
        )
        fun getRecyclerPadding(): Int
        fun showBottomBanner(pushUrgentBean: HotBottomBannerBean)
        fun hideBottomBanner(pushUrgentBean: HotBottomBannerBean)
        fun showUrgentPush(pushUrgentBean: PushUrgentBean)
        fun dismissUrgentPush(pushUrgentBean: PushUrgentBean)
        fun setPhysicalMode(physical: Boolean)
        fun addHeaderView(view: View)
        fun clearList()
        fun setUserVisible(visibleToUser: Boolean)
        fun onPause()
        fun onStop()
        fun setRefreshing(show: Boolean)
        fun refreshComplete()
    }
}
