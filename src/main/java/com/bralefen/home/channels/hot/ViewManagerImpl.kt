package com.bralefen.home.channels.hot

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware
import com.bralefen.staggeredfeed.sub.feed2.FeedsHelper
import com.bralefen.staggeredfeed.sub.feed2.HotStaggeredAdapter
import com.bralefen.staggeredfeed.sub.feed2.HotStaggeredListenerImpl

/**
 * The hot channel's list (HotFragment): the presenter's hot items in two columns of the staggered
 * hot rows (HotStaggeredAdapter), whose clicks open what the staggered lists open; pulling down
 * refreshes, the list's end asks for the next page.
 */
class ViewManagerImpl : Contract.ViewManager {
    private var presenter: Contract.Presenter? = null
    private var context: Context? = null
    var wrapper: RecyclerListViewWrapper<List<HotItem>, List<HotItem>>? = null
        private set
    private var adapter: HotStaggeredAdapter? = null
    private var rvPaddingBottom = 0
    private var userVisible = false

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    override fun initFromContext(context: Context?) {
        this.context = context
    }

    override fun setupList(
        firstButtonName: String?, rvPaddingBottom: Int, onScrollOffset: SwipeToLoadLayout.OnScrollOffset?,
        swipeTrigger: SwipeTrigger?, swipeRefreshTrigger: SwipeRefreshTrigger?, appBarOffsetAware: AppBarOffsetAware?,
        requestCheckOverlap: RequestCheckOverlap?, rankName: String?,
    ) {
        val context = context ?: return
        this.rvPaddingBottom = rvPaddingBottom
        val tag = rankName ?: "live"
        val wrapper = RecyclerListViewWrapper<List<HotItem>, List<HotItem>>(context)
        val helper = object : FeedsHelper {
            override fun getFeeds(): List<BaseFeed> = presenter?.feeds ?: emptyList()
            override fun getFeed(position: Int): BaseFeed? = presenter?.feeds?.getOrNull(position)
        }
        val listener = HotStaggeredListenerImpl(
            firstButtonName ?: "", FeedCategory(firstButtonName ?: "", tag, type = ""), 0, helper, tag, "hot",
            { userVisible }, context, { presenter?.params }, { }
        )
        val appear = object : ViewAppearListener {
            override fun onViewAppear(position: Int) {
                presenter?.onItemShown(position)
            }

            override fun onViewDisappear(position: Int) {
                presenter?.onItemDetached(position)
            }
        }
        val adapter = HotStaggeredAdapter(wrapper, context, listener, appear)
        wrapper.setup(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), adapter,
            object : RecyclerListViewWrapper.RefreshListener<List<HotItem>, List<HotItem>> {
                override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>, fromCache: Boolean) {
                    presenter?.refresh()
                }

                override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>) {
                    presenter?.loadMoreAt(null)
                }
            }, null)
        wrapper.getRecyclerView().setPadding(0, 0, 0, rvPaddingBottom)
        wrapper.getRecyclerView().clipToPadding = false
        swipeTrigger?.let { wrapper.setSwipeTrigger(it) }
        this.wrapper = wrapper
        this.adapter = adapter
    }

    override fun getRecyclerView(): RecyclerView? = wrapper?.getRecyclerView()

    override fun reload() {
        wrapper?.getRecyclerView()?.scrollToPosition(0)
        wrapper?.refresh()
    }

    override fun showItems(hotItemList: List<HotItem>, more: Boolean) {
        wrapper?.refreshComplete(hotItemList, true, more)
    }

    override fun appendItems(hotItemList: List<HotItem>, more: Boolean) {
        wrapper?.loadMoreComplete(hotItemList, true, more)
    }

    override fun diffItems(oldList: List<HotItem>, newList: List<HotItem>) {
        adapter?.submitList(newList)
    }

    override fun showLoadMoreError(failure: Failure) {
        wrapper?.loadMoreComplete(null, false, true)
    }

    override fun showRefreshError(failure: Failure) {
        wrapper?.refreshComplete(null, false, false)
    }

    override fun getItemViewType(hotItem: HotItem): Int =
        adapter?.getItems()?.indexOf(hotItem)?.takeIf { it >= 0 }?.let { adapter?.getDataViewType(it) } ?: -1

    override fun getSpanForPosition(position: Int): Int = 1

    override fun showLoading() {
        wrapper?.showLoading()
    }

    override fun showError(failure: Failure) {
        wrapper?.showErrorView()
    }

    override fun hideLoading() {
        wrapper?.getLoadingView()?.visibility = View.GONE
    }

    override fun getRecyclerPadding(): Int = rvPaddingBottom

    override fun showBottomBanner(pushUrgentBean: HotBottomBannerBean) {
    }

    override fun hideBottomBanner(pushUrgentBean: HotBottomBannerBean) {
    }

    override fun showUrgentPush(pushUrgentBean: PushUrgentBean) {
    }

    override fun dismissUrgentPush(pushUrgentBean: PushUrgentBean) {
    }

    override fun setPhysicalMode(physical: Boolean) {
    }

    override fun addHeaderView(view: View) {
    }

    override fun clearList() {
        adapter?.submitList(emptyList())
    }

    override fun setUserVisible(visibleToUser: Boolean) {
        userVisible = visibleToUser
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun setRefreshing(show: Boolean) {
        if (show) wrapper?.refresh()
    }

    override fun refreshComplete() {
    }
}
