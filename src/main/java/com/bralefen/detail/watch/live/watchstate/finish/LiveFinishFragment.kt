/*
 * Shows the screen for a finished live stream with the viewer's watch record, using a full-screen
 * WatchFinishView. The live feed and an optional Listener are both found lazily by walking up the
 * parent fragments and then falling back to the host activity, so the fragment must be attached
 * before either is read. onViewCreated passes the feed and its author to showWatchFinish. That
 * method sets up the view, copies the author, reads playing state, watch time and heat from the
 * listener, posts finish-related events, and then fills the view.
 */
package com.bralefen.detail.watch.live.watchstate.finish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.event.PlayViewDestroy
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.backpack.BackpackActivityCloseManager
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.finish.LiveFinishManager
import com.bralefen.finish.WatchFinishView
import com.bralefen.main.activedialog.FinishDialogBean
import com.bralefen.manager.EventBusManager

/**
 * 直播结束，观看历程
 */
class LiveFinishFragment : Fragment() {

    /**
     * A parent fragment or the activity implements this to supply playback state, watch time and
     * heat. When nothing implements it, the screen uses false, 0 and the feed's highest heat.
     */
    interface Listener {
        fun isPlaying(): Boolean
        fun getWatchTime(): Long
        fun getHeat(): Long
    }

    /**
     * Resolved on first read, which has to happen after attach because it walks the parent chain;
     * it throws when no container or feed is found.
     */
    private val feedLazy = lazy { findFeed(this) }

    val feed by feedLazy

    private val listenerLazy = lazy { findListener(this) }

    private val listener by listenerLazy

    companion object {

        /**
         * Climbs the parent fragments until one is a LiveFeedContainer, otherwise tries the
         * activity. The two !! make a missing container or a null feed throw NullPointerException.
         */
        private fun findFeed(fragment: LiveFinishFragment): LiveFeed {
            var parent = fragment.parentFragment
            while (parent != null && parent !is LiveFeedContainer) {
                parent = parent.parentFragment
            }
            return (parent as? LiveFeedContainer ?: (fragment.activity as? LiveFeedContainer))!!
                .getLiveFeed()!!
        }

        /**
         * Uses the same search as findFeed, but returns null instead of throwing when nothing
         * implements Listener.
         */
        private fun findListener(fragment: LiveFinishFragment): Listener? {
            var parent = fragment.parentFragment
            while (parent != null && parent !is Listener) {
                parent = parent.parentFragment
            }
            return parent as? Listener ?: (fragment.activity as? Listener)
        }

        fun newInstance() =
            LiveFinishFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = WatchFinishView(requireContext()).apply {
        layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val v = view as WatchFinishView
        // The feed is cast to BaseFeed only to take its relateid; the same object is also passed
        // as the BaseFocusFeed.
        showWatchFinish(v, (feed as BaseFeed).relateid, feed, feed.author)
    }

    fun showWatchFinish(
        viewWatchFinish: WatchFinishView,
        relateId: String,
        liveFeed: BaseFocusFeed?,
        auchorBean: AuchorBean
    ) {
        viewWatchFinish.setCompact(false)
        // The back button stays only inside WatchesList2Activity, and only there does onClose
        // finish the activity; elsewhere closing does nothing.
        if (activity !is WatchesList2Activity) {
            viewWatchFinish.hideBackButton()
        }
        viewWatchFinish.setListener(object : WatchFinishView.Listener {
            override fun onClose() {
                if (activity is WatchesList2Activity) {
                    activity?.finish()
                }
            }
        })

        // Builds a new AuchorBean holding only the listed fields, so any field not copied here
        // keeps its default value.
        val authorBean = AuchorBean().apply {
            uid = auchorBean.uid
            gender = auchorBean.gender
            nickname = auchorBean.nickname
            avatar = auchorBean.avatar
            avatar_l = auchorBean.avatar_l
            level = auchorBean.level
            charmlevel = auchorBean.charmlevel
            charmexp = auchorBean.charmexp
            exp = auchorBean.exp
            medal = auchorBean.medal
            followed = auchorBean.followed
            verifiedinfo = auchorBean.verifiedinfo
            signature = auchorBean.signature
            vs_status = auchorBean.vs_status
            verified = auchorBean.verified
            equipments = auchorBean.equipments
            authorlevel = auchorBean.authorlevel
        }

        val isPlaying = listener?.isPlaying() ?: false
        val watchTime = listener?.getWatchTime() ?: 0L
        val hot = listener?.getHeat() ?: 0L
        // A positive heat from the listener wins. Otherwise the feed's highest_heat is used,
        // falling back to 0 when the feed or that value is null. For example, hot 0 with
        // highest_heat 500 shows "500".
        val heat = if (hot > 0L) hot else liveFeed?.highest_heat ?: 0L
        // All these events are posted before the view is filled: a PlayViewDestroy event goes out,
        // the finish manager is told, the backpack is closed, and then a finish dialog flag and a
        // task-finish event are posted.
        EventBusManager.getInstance().getBus().post(PlayViewDestroy())
        LiveFinishManager.getInstance().onFinishShow()
        BackpackActivityCloseManager.close()//关闭背包
        EventBusManager.getInstance().getBus().post(FinishDialogBean(true))
        EventBusManager.getInstance().getBus().post(TaskEventBean(TaskEventBean.TYPE_MY_TASK_FINISH))
        viewWatchFinish.showFinish(relateId, liveFeed, authorBean, watchTime, "$heat", isPlaying)
    }
}
