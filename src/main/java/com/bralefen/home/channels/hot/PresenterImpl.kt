package com.bralefen.home.channels.hot

import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.NotLikeResult
import com.bralefen.kotlin.UseCase
import com.bralefen.main.statistic2.DisplayStatisticRouter

/**
 * The hot channel's list (HotFragment): pages of the hot feed from [hotFeedUseCase], made into hot
 * items (buildHotResult) and handed to the view manager; a live cell opens the watch screen through
 * the hot interface; the shown items are counted by the display statistics of the hot page.
 */
class PresenterImpl(
    private val hotFeedUseCase: UseCase<HotFeedResult, HotFeedParams>,
    private val notLikeUseCase: UseCase<NotLikeResult, NotLikeParams>,
    private val displayStatisticRouter: DisplayStatisticRouter,
) : Contract.Presenter {
    private var viewManager: Contract.ViewManager? = null
    private val feedList = mutableListOf<BaseFeed>()
    private var more = true
    private var loading = false
    private var userVisible = false

    override var params: HotFeedParams = HotFeedParams(tag = HOT_TAG)
        private set
    override val statistic = HotLiveStatistic(HOT_TAG, "hot", false, 0, null)
    override val count: Int get() = feedList.size
    override val feeds: List<BaseFeed> get() = feedList
    override val liveFeeds: List<LiveFeed> get() = feedList.filterIsInstance<LiveFeed>()

    override fun getFeedAt(position: Int): BaseFeed = feedList[position]

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
        viewManager.setPresenter(this)
    }

    override fun loadInitial() {
        viewManager?.showLoading()
        load(null)
    }

    override fun refresh() = load(null)

    override fun loadMoreAt(position: Int?) {
        if (more) load(params.offset)
    }

    private fun load(offset: String?) {
        if (loading) return
        loading = true
        val request = params.copy(offset = offset, currentFeeds = if (offset == null) emptyList() else feedList.toList())
        hotFeedUseCase.execute(request) { either ->
            loading = false
            viewManager?.hideLoading()
            either.fold({ failure ->
                if (offset == null) viewManager?.showRefreshError(failure) else viewManager?.showLoadMoreError(failure)
            }, { result ->
                val built = buildHotResult(request.tag, result)
                params = request.copy(offset = result.offset)
                more = result.more
                if (offset == null) feedList.clear()
                feedList.addAll(built.feeds)
                if (offset == null) viewManager?.showItems(built.hotItems, more) else viewManager?.appendItems(built.hotItems, more)
                viewManager?.refreshComplete()
            })
        }
    }

    override fun setPhysical(isPhical: Boolean) {
        viewManager?.setPhysicalMode(isPhical)
    }

    override fun hasMore(): Boolean = more

    override fun onResume() {
        if (feedList.isEmpty()) loadInitial()
    }

    override fun setUserVisible(visibleToUser: Boolean) {
        userVisible = visibleToUser
        viewManager?.setUserVisible(visibleToUser)
    }

    override fun onDestroy() {
        viewManager = null
    }

    /** Near the end of the list the next page is asked for. */
    override fun onScrolled(position: Int, lastVisiblePosition: Int) {
        if (more && lastVisiblePosition >= count - 2) loadMoreAt(lastVisiblePosition)
    }

    override fun onLiveFeedClick(positionInFeed: Int, position: Int, liveFeed: LiveFeed?) {
        liveFeed ?: return
        InjectHelper.hotInterface?.openLiveWithStatistic(
            BaseApplication.getContext(), statistic.copy(position = position), liveFeed, liveFeeds, more, params
        )
    }

    override fun reportClick(
        firstButtonName: String?, secondSource: String?, hotName: String, hotType: String,
        tagPosition: Int, userVisibleHint: Boolean,
    ) {
    }

    override fun onItemShown(position: Int) {
        displayStatisticRouter.onItemAttached(STATISTIC_PAGE, feedList.getOrNull(position)?.tjdot)
    }

    override fun onItemDisplayed(position: Int) {
        onItemShown(position)
    }

    override fun onItemDetached(position: Int) {
        displayStatisticRouter.onItemDetached(STATISTIC_PAGE, feedList.getOrNull(position)?.tjdot)
    }

    companion object {
        private const val HOT_TAG = "live"
        private const val STATISTIC_PAGE = "EXPLORE_HOT"
    }
}
