/*
 * Adapts the caller's lambdas to the adapter's Listener. Clicks on a live feed open it through
 * InjectHelper.nearbyInterface. Play events pass both feeds and the side to onLiveLikeClicked.
 * Location results are posted through ThreadUtils before the success flag reaches
 * onLocationPermission.
 */
package com.bralefen.nearby.explore

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.exploretag.nearby.CityIconManager
import com.bralefen.nearby.InjectHelper
import com.bralefen.thread.ThreadUtils

class NearbyLikeExploreListenerImpl(
    private val onLocationPermission: (hasPermission: Boolean) -> Unit,
    private val onLiveLikeClicked: (myLiveFeed: LiveFeed, otherLiveFeed: LiveFeed, rightSide: Boolean) -> Unit,
    private val showLike: () -> Boolean,
    private val isResumed: () -> Boolean,
    private val hasLocationPermission: () -> Boolean
) : NearbyLikeExploreAdapter.Listener {

    override fun isAutoPlayEnabled(): Boolean {
        return showLike?.invoke() ?: false
    }

    override fun onLiveFeedClick(model: LiveFeed?, rightSide: Boolean) {
        // A null feed is ignored, so nothing opens.
        if (model == null) return
        InjectHelper.nearbyInterface?.openLiveFeed(model)
    }

    override fun onLiveFeedPlay(
        myLiveFeed: LiveFeed?,
        otherLiveFeed: LiveFeed?,
        rightSide: Boolean
    ) {
        // Both feeds are required; if either is null, the like is dropped.
        if (myLiveFeed == null || otherLiveFeed == null) return
        onLiveLikeClicked?.invoke(myLiveFeed, otherLiveFeed, rightSide)
    }

    override fun isPageResumed() = isResumed?.invoke() ?: false

    override fun onLocationResult(location: CityIconManager.CityIconBean?, isSuccess: Boolean) {
        // Only isSuccess is forwarded, and the location bean is ignored.
        ThreadUtils.post { onLocationPermission.invoke(isSuccess) }
    }
}
