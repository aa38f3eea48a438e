/*
 * Binds feed items into a banner as compact grid cards and reports each item's exposure to a
 * display-statistic manager. The constructor fetches and enables the manager for the follow-feeds
 * tag, and reportExposure later uses that same manager. Each bindItem call builds a grid holder,
 * applies the shared title and subtitle styles, and then sets smaller fixed text sizes. Only focus
 * feeds get a view model bound and the extra view hidden. The click handler added while the holder
 * is built opens the watch screen only when the item is a LiveFeed.
 */
package com.bralefen.finish

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.R
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchIntent
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.feedGridView
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.applySubtitleStyle
import com.bralefen.staggeredfeed.applyTitleStyle
import com.bralefen.staggeredfeed.toBaseFeedItem
import com.bralefen.staggeredfeed.toGridViewModel
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.views.banner.BannerAdapter

class FollowBannerAdapter : BannerAdapter<BaseFeed>() {
    var statisticManager: DisplayStatisticManager? = null
        private set

    init {
        // The manager is enabled once here, and every exposure report goes through this same
        // instance.
        val manager = DisplayStatisticRouter.getManager("follow_feeds_tjdot_tag")
        manager.setEnabled(true)
        statisticManager = manager
    }

    override fun getLayoutId(): Int {
        return R.layout.ac
    }

    override fun bindItem(root: View, position: Int, data: BaseFeed?) {
        val gridLayout = root.findViewById<ConstraintLayout>(R.id.Wa)
        val extraView = root.findViewById<View>(R.id.yb)
        // The builder block attaches the click handler and captures this call's data and position.
        val holder = feedGridView(gridLayout, false) {
            configureGridHolder(root, data, position, this)
        }
        applyTitleStyle(holder.titleView, ShowConfig.DEFAULE_SHOWCONFIG)
        applySubtitleStyle(holder.subtitleView, ShowConfig.DEFAULE_SHOWCONFIG)
        // These fixed sizes come after the shared styles, so they win if those styles also set a
        // size.
        holder.titleView.setTextSize(11f)
        holder.subtitleView.setTextSize(10f)
        holder.infoView.setTextSize(10f)
        // Items that are not focus feeds get no view model here, and extraView's visibility is
        // left as it was.
        if (data is BaseFocusFeed) {
            val feedItem = toBaseFeedItem(data)
            extraView.setVisibility(View.GONE)
            // The copy clears the label before the model is bound.
            val focusFeedViewModel = toGridViewModel(feedItem, isFocus = true, type = 2).copy(label = null)
            holder.bind(focusFeedViewModel, false)
            holder.applyBackgroundColor(AppEnvLite.getContext().resources.getColor(BaseUiR.color.g))
        }


    }

    private fun configureGridHolder(
        root: View,
        data: BaseFeed?,
        position: Int,
        builder: FeedGridViewHolder.Builder,
    ) {
        builder.onClick { view: View -> startWatchOnClick(root, data, position, view) }

    }

    private fun startWatchOnClick(root: View, data: BaseFeed?, position: Int, view: View) {
        // A null item, or any item that is not a LiveFeed, makes the click do nothing.
        val liveFeed = data as? LiveFeed ?: return
        val intent = WatchIntent.createIntent(
            root.context,
            liveFeed,
            "watch_finish",
            position,
            "follow_feeds_tag",
            position,
            true,
            "",
            "看播结束页",
            liveFeed.reason,
            position,
            true
        )
        WatchIntent.setFlag(false, intent)
        root.context.startActivity(intent)
    }

    override fun reportExposure(t: BaseFeed) {
        // A null tjdot is reported as an empty string instead of being skipped.
        statisticManager?.onItemAttached(t.tjdot ?: "")
    }

}
