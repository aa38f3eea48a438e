package com.bralefen.home.channels.hot

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.detail.LiveWindowParams
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.user.UserUtilsLite

/**
 * What the app gives the hot channel (InjectHelper.hotInterface): the signed-in user, the child
 * mode, the watch screen its lives open, and the listeners of its urgent activities and bottom
 * banner, which keep what they last received (no endpoint names a check of either).
 */
object HotInterfaceImpl : HotInterface {
    private val urgentListeners = mutableListOf<UrgentActivityReceiveListener>()
    private val bannerListeners = mutableListOf<HotBottomBannerReceiveListener>()

    override fun addUrgentActivityListener(listener: UrgentActivityReceiveListener) {
        if (listener !in urgentListeners) urgentListeners.add(listener)
    }

    override fun removeUrgentActivityListener(listener: UrgentActivityReceiveListener) {
        urgentListeners.remove(listener)
    }

    override fun checkUrgentActivity(force: Boolean) {
    }

    override fun addBottomBannerListener(listener: HotBottomBannerReceiveListener) {
        if (listener !in bannerListeners) bannerListeners.add(listener)
    }

    override fun removeBottomBannerListener(listener: HotBottomBannerReceiveListener) {
        bannerListeners.remove(listener)
    }

    override fun checkBottomBanner(force: Boolean) {
    }

    /** A banner the user closed is taken down in every list that shows it. */
    override fun onBannerDismissed(bannerBean: HotBottomBannerBean) {
        bannerListeners.forEach { it.onBottomBannerReceived(bannerBean) }
    }

    override fun isLogin(): Boolean = UserUtilsLite.isLogin()

    override fun getDisplayUid(): String? = null

    override fun getUid(): String = UserUtilsLite.getUserId() ?: ""

    override fun isChildModel(): Boolean = ChildModeDialogHelper.isChildMode()

    override fun openLive(
        context: Context, liveFeed: LiveFeed?, liveFeedList: List<LiveFeed>,
        param: LiveWindowFeedParam, more: Boolean, liveWindow: LiveWindow,
    ) {
        val lives = liveFeedList.ifEmpty { listOfNotNull(liveFeed) }
        if (lives.isEmpty()) return
        val position = lives.indexOf(liveFeed).coerceAtLeast(0)
        // The watch screen pages on through the window's list (LiveWindowLoadMore).
        WatchesListLoadMoreManager.putParams(param.listName, LiveWindowParams(param, more))
        start(context, ActivityJumpCenter.watchScreenIntent(context, param.listName, lives.map { it.toLiveWatch() }, "live_window", param.listName, position))
    }

    override fun canShowLive(): Boolean = true

    override fun openLiveWithStatistic(
        context: Context, liveStatistic: HotLiveStatistic, liveFeed: LiveFeed,
        liveFeedList: List<LiveFeed>, more: Boolean, currentParams: HotFeedParams,
    ) {
        val lives = liveFeedList.ifEmpty { listOf(liveFeed) }
        start(context, ActivityJumpCenter.watchScreenIntent(
            context, liveStatistic.tag, lives.map { it.toLiveWatch() }, liveStatistic.from,
            currentParams.tag, lives.indexOf(liveFeed).coerceAtLeast(0)
        ))
    }

    private fun start(context: Context, intent: android.content.Intent) {
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
