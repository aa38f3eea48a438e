/*
 * Adapts a list of BaseFeed items for the party-room feed, mapping each concrete feed type to a
 * view type, a view holder and a bind call. getDataViewType, onCreateDataViewHolder and
 * onBindDataViewHolder must agree on the codes 1 to 4, and each bind uses an as? cast, so a holder
 * of the wrong type is skipped without error. Live cards also report attach and detach to a
 * display statistics manager, keyed by the bound feed's tjdot.
 */
package com.bralefen.staggeredfeed.sub.audio.partyroom

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.DividerFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PlaquesFeed
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.feeds.title.LinearDividerTitleView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.sub.audio.PlaquesFeedViewHolder

class PartyRoomAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val firstButtonName: String?,
    private val channelFragment: PartyRoomFragment?,
) : ListAdapter<BaseFeed>(loadingClickListener, context) {

    /**
     * The manager is fetched by the tag_second_party key and enabled as soon as the adapter is
     * built.
     */
    private val statisticManager: DisplayStatisticManager =
        DisplayStatisticRouter.getManager("tag_second_party").apply {
            this.setEnabled(true)
        }

    companion object

    /**
     * Only LiveFeedViewHolder yields a tag, its bound feed's tjdot; any other holder, a live
     * holder not yet bound, or a null tjdot gives null, and that item is not counted.
     */
    fun getFeedTag(viewHolder: FeedViewHolder?): String? {
        return when (viewHolder) {
            is LiveFeedViewHolder -> {
                val feed = viewHolder.feed
                feed?.tjdot
            }
            else -> null
        }
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Detach is reported only for holders that have a tag, mirroring onViewAttachedToWindow.
        val feedTag = getFeedTag(holder)
        if (feedTag != null) {
            "---onViewDetachedFromWindow---holder:$holder"
            statisticManager.onItemDetached(feedTag)
        }
    }

    /**
     * These codes must match the cases in onCreateDataViewHolder: 1 live, 2 plaques, 3 divider, 4
     * banner. Any other feed gets -1 and the TextView fallback.
     */
    override fun getDataViewType(position: Int): Int {
        // E.g. an ActivityBannerFeed returns 4, which onCreateDataViewHolder turns into an
        // inflated ActivityBannerFeedViewHolder.
        val feed = getItems()[position]
        return when (feed) {
            is LiveFeed -> {
                1
            }

            is PlaquesFeed -> {
                2
            }

            is ActivityBannerFeed -> {
                4
            }

            is DividerFeed -> {
                3
            }

            else -> {
                -1
            }
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val feed = getItems()[position]
        // The item is tested again here rather than the view type; if holder and feed disagree,
        // the as? cast gives null and the row is left unbound.
        if (feed is LiveFeed) {
            val liveFeedViewHolder = holder as? LiveFeedViewHolder
            liveFeedViewHolder?.bind(feed, position)
        } else if (feed is DividerFeed) {
            val divider = holder as? DividerFeedViewHolder
            divider?.bind(feed, position)
        } else if (feed is ActivityBannerFeed) {
            val activityBannerHolder = holder as? ActivityBannerFeedViewHolder
            activityBannerHolder?.bind(feed, position)
        } else if (feed is PlaquesFeed) {
            val voiceHolder = holder as? PlaquesFeedViewHolder
            voiceHolder?.bindWithPadding(feed, position)
        } else {/* 此处永远都空  */
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> {//只展示直播卡片
                // The layout is inflated against the parent but not attached to it; its root must
                // be a ConstraintLayout or the cast throws.
                val view = LiveFeedViewHolder.layoutId.let { inflater.inflate(it, parent, false) }
                LiveFeedViewHolder(view as ConstraintLayout, listener)
            }

            2 -> {
                // Plaques and divider views are built in code with mContext instead of being
                // inflated.
                val view = StaggeredTilesView(mContext)
                PlaquesFeedViewHolder(view, firstButtonName)
            }

            3 -> {
                val view = LinearDividerTitleView(mContext)
                // No listener is passed, since DividerFeedViewHolder ignores it.
                val viewHolder = DividerFeedViewHolder(view, null)
                return viewHolder
            }

            4 -> {
                val view =
                    ActivityBannerFeedViewHolder.layoutId.let { inflater.inflate(it, parent, false) }
                ActivityBannerFeedViewHolder(
                    view as ConstraintLayout,
                    listener,
                )
            }

            else -> {
                // Fallback for code -1: an empty TextView in a plain FeedViewHolder, which
                // onBindDataViewHolder never binds.
                val view = TextView(parent.context)
                FeedViewHolder(view)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        val feedTag = getFeedTag(holder)
        if (feedTag != null) {
            "---onViewAttachedToWindow---holder:$holder"

            statisticManager.onItemAttached(feedTag)
        }
    }

    /**
     * The adapter's callbacks are exactly the live-card callbacks, item clicks and banner
     * exposures, so one listener serves both live and banner holders.
     */
    interface Listener : LiveFeedViewHolder.Listener
}
