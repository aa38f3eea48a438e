/*
 * Loads pages of NearbyLikeExplore items through a use case and keeps a queue of live feeds that
 * fills the two slots of the LiveFeeds item. refresh clears the queue and runs the use case. The
 * result is used only if nearbyContext has not changed since the request began. The first
 * LiveFeeds item then seeds the queue and takes its primary and secondary feeds from it. Each
 * pollNextFeed call takes the head of the queue and may start fetchMoreFeeds, which appends more
 * feeds when its callback runs. Likes are counted per author uid, and a follow dialog can be
 * offered to the user.
 */
package com.bralefen.nearby.explore

import android.app.Activity
import android.app.Application
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.CommonPageModel
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.PagedRlwViewModel
import com.bralefen.nearby.explore.dialog.ConfirmNearbyLikeFollowDialog
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper

class NearbyLikeExploreViewModel(application: Application) : PagedRlwViewModel<NearbyLikeExplore, CommonPageModel<NearbyLikeExplore>, NearbyLikeExploreParam>(application) {

    private var useCase: UseCase<CommonPageModel<NearbyLikeExplore>, in NearbyLikeExploreParam>? = GetNearbyLikeExploreUseCase()
    /**
     * isNearbyFilterEnabled reads locationGranted here, so this context decides the permission
     * flag sent with each request.
     */
    var nearbyContext: NearbyContext = NearbyContext(NearbyPeopleFilter.createDefault(), false)
    private val feedQueue = mutableListOf<LiveFeed>()
    var liveFeeds: NearbyLikeExplore.LiveFeeds? = null
        private set
    /**
     * Keyed by author uid and counting the likes sent from this view model. Neither this map nor
     * followedUids is cleared by refresh.
     */
    private val likeCounts = mutableMapOf<String, Int>()
    private val followedUids = mutableMapOf<String, Boolean>()

    var currentCategory: HjFeedCategoryItemSub? = null

    private fun isNearbyFilterEnabled(): Boolean {
        return nearbyContext.locationGranted
    }

    private fun fetchMoreFeeds() {
        (provideUseCase() as? GetNearbyLikeExploreUseCase)?.loadLiveFeeds(buildParam(null)) { focusData ->
            appendLiveFeeds(this, focusData)
        }
    }

    private fun appendLiveFeeds(model: NearbyLikeExploreViewModel, focusData: FocusData) {
        // A null or empty feed list adds nothing, and items that are not LiveFeed are skipped.
        if (focusData.feeds.isNullOrEmpty()) {
            return
        }
        val feeds = mutableListOf<LiveFeed>()
        focusData.feeds?.forEach {
            if (it is LiveFeed) {
                feeds.add(it)
            }
        }
        model.feedQueue.addAll(feeds)
    }

    private fun onRefreshResult(context: NearbyContext, model: NearbyLikeExploreViewModel, result: Either<Failure, CommonPageModel<NearbyLikeExplore>>) {
        // Compared with equals against the current context. A stale response is dropped entirely,
        // including the onLoadResult call.
        if (context != model.nearbyContext) {
            return
        }
        result.fold({ failure ->
            onRefreshFailed(failure)
        }, {
            onFeedsLoaded(model, it)
        })
        // Called for both failure and success after any state update.
        onLoadResult(result, PageListType.REFRESH)
    }

    private fun onRefreshFailed(failure: Failure) {

    }

    private fun onFeedsLoaded(model: NearbyLikeExploreViewModel, data: CommonPageModel<NearbyLikeExplore>) {
        // Only the first LiveFeeds item is used. If there is none, liveFeeds becomes null.
        val feeds = data.getItems().firstOrNull { it is NearbyLikeExplore.LiveFeeds }
        model.liveFeeds = feeds as? NearbyLikeExplore.LiveFeeds
        (feeds as? NearbyLikeExplore.LiveFeeds)?.let {
            model.feedQueue.addAll(it.liveFeedList)
            // Example: with an empty queue and a liveFeedList of 3, this poll leaves 2, which is
            // below 5, so a fetch starts; the next poll leaves 1.
            it.primaryFeed = model.pollNextFeed()
            it.secondaryFeed = model.pollNextFeed()
        }
    }

    override fun provideUseCase(): UseCase<CommonPageModel<NearbyLikeExplore>, NearbyLikeExploreParam>? {
        return useCase as? UseCase<CommonPageModel<NearbyLikeExplore>, NearbyLikeExploreParam>?
    }

    override fun buildParam(offset: String?, loadMore: Boolean): NearbyLikeExploreParam {
        // The rank name is null when no category is set.
        return NearbyLikeExploreParam(offset, isNearbyFilterEnabled(), currentCategory?.rank_name)
    }

    fun hasQueuedFeeds() = feedQueue.isNotEmpty()

    fun onLiveLikeClicked(
        myLiveFeed: LiveFeed,
        otherLiveFeed: LiveFeed,
        getActivity: () -> Activity?
    ) {
        // A logged-out user is sent to login and no like is counted. If there is no activity,
        // nothing happens.
        if (!UserUtilsLite.isLogin()) {
            JumpActivityUtils.jumpToLogin(getActivity.invoke() ?: return)
            return
        }
        val uid = myLiveFeed.author?.uid
        if (uid.isNullOrEmpty()) return
        // This is the count from before this click. The likes at counts 0 and 1 pass quietly, and
        // the third like, and every later one until the user follows, shows the dialog.
        val mutableLikeCount = likeCounts[uid] ?: 0
        // After two likes on the same user, offer to follow them unless already followed
        if (mutableLikeCount >= 2 && followedUids[uid] != true) {
            val dialog = ConfirmNearbyLikeFollowDialog(getActivity.invoke() ?: return)
            dialog.setLikeCount(3)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setDismissListener(object : ConfirmNearbyLikeFollowDialog.DismissListener {
                override fun onConfirm() {
                    // The uid is marked as followed as soon as the user confirms, which stops the
                    // dialog from showing again in this view model.
                    UserNetHelper.followUser(uid, myLiveFeed.relateid)
                    followedUids[uid] = true
                    FinderEventsManager.report(FinderEvents.clickFollowUser)
                }

                override fun onCancel() {
                }
            })
            dialog.show()
            FinderEventsManager.report(FinderEvents.clickLikeUser3times)
        }
        // The count goes up and the like is sent even when the dialog is shown.
        likeCounts[uid] = mutableLikeCount + 1
        (provideUseCase() as? GetNearbyLikeExploreUseCase)?.requestLike(uid, otherLiveFeed.author?.uid)
        FinderEventsManager.report(FinderEvents.clickLikeUser)
    }

    fun pollNextFeed(): LiveFeed? {
        if (feedQueue.isEmpty()) {
            return null
        }
        return feedQueue[0].also {
            // Removes the head of the queue, so feeds come out in the order they were queued.
            feedQueue.removeAt(0)
            // Refill the queue when it runs low
            if (feedQueue.size < 5) {
                fetchMoreFeeds()
            }
        }
    }

    override fun refresh() {
        // Clearing first means the refreshed LiveFeeds item is filled only from the new response,
        // plus any fetchMoreFeeds results that arrive before it.
        feedQueue.clear()
        // Captured now, so onRefreshResult can tell whether the context changed while the request
        // was running.
        val h = nearbyContext
        provideUseCase()?.execute(buildParam(null)) { onRefreshResult(h, this, it) }
    }
}
