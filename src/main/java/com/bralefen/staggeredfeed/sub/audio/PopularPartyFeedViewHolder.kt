/*
 * Binds one popular-party grid item, which is either a room card or a "more" tile chosen by the
 * item's type. The grid holder is built once per view holder, with small text and 8dp margins on
 * its bottom labels. Card clicks report the last bound item to the listener. The more tile sends
 * logged-out users to login, and for logged-in users it reports an event and navigates to the
 * party-room screen with this holder's rank name and sources.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.bralefen.bean.feed.PopularPartyItemLiveFeed
import com.bralefen.feed.list.formatHeat
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.PopularPartyFeedGridViewHolder
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.staggeredfeed.applyShowConfig
import com.bralefen.staggeredfeed.applyShowConfigWithSize
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils

class PopularPartyFeedViewHolder(
    itemView: ConstraintLayout,
    private val listener: LiveFeedViewHolder.Listener?,
    private val rank_name: String,
    private val firstButtonName: String?,
    private val title: String?
) : AudioFeedViewHolder<PopularPartyItemLiveFeed>(itemView, null) {

    /**
     * Both the relative and the absolute margins are set, so the spacing holds whichever one the
     * layout resolves. The margins change only when the params support them.
     */
    private val gridHolder = PopularPartyFeedGridViewHolder.Builder(itemView, true).apply {
        setOnClick { view ->
            onItemClick(view)
        }
    }.build().also { holder ->
        holder.bottomEndView().layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                it.marginEnd = DisplayUtils.dpToPx(8f)
                it.rightMargin = DisplayUtils.dpToPx(8f)
                it.bottomMargin = DisplayUtils.dpToPx(8f)
            }
        }

        holder.bottomEndView().applyShowConfigWithSize(ShowConfig.DEFAULE_SHOWCONFIG, 9f)
        holder.infoView().applyShowConfig(ShowConfig.DEFAULE_SHOWCONFIG)
        holder.bottomStartView().textSize = 9f
        holder.bottomStartView().layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                it.marginStart = DisplayUtils.dpToPx(8f)
                it.leftMargin = DisplayUtils.dpToPx(8f)
                it.bottomMargin = DisplayUtils.dpToPx(8f)
            }
        }
    }

    private var feed: PopularPartyItemLiveFeed? = null

    /** The item of the last bind (null before any), for the grid's show statistics. */
    fun getFeed(): PopularPartyItemLiveFeed? = feed

    override fun bindFeed(item: PopularPartyItemLiveFeed) {
        feed = item
        // Item type 20 is the "more" entry
        val isMore = if (item.popularPartyItemtype == 20) {
            true
        } else {
            false
        }
        // Exactly one of the content and more views is visible after each bind, so a recycled
        // holder never shows both.
        gridHolder.contentView().visibility = if (isMore) View.GONE else View.VISIBLE
        gridHolder.moreView().visibility =  if (isMore) View.VISIBLE else View.GONE

        if (!isMore) {
            // The heat value is formatted with the given prefix and suffix ratios, and every card
            // gets a null heat icon and liveSign false.
            gridHolder.bind(
                FeedGridViewHolder.FeedGridViewModel(
                    imageUrl = item.image,
                    iconUrl = item.corner_full,
                    avatarUrl = item.rtop,
                    heatNumberStr = formatHeat(
                        heat = item.current_heat,
                        prefixRatio = 0.89F,
                        suffiRatio = 0.78F
                    ),
                    nickname = item.author.nickname,
                    tag = item.corner_small,
                    dress = item.publicroom,
                    heatIconUrl = null,
                    liveSign = false,
                    isSquare = false,
                    width = item.width,
                    height = item.height
                ),
                false
            )
        } else {
            gridHolder.moreView().setOnClickListener {
                onMoreClick(it)
            }
        }
    }

    /**
     * Nothing is reported before the first bind, because feed is still null. adapterPosition is
     * read at click time.
     */
    private fun onItemClick(v: View) {
        feed?.let {
            listener?.onFeedClick(v, adapterPosition, it, title)
        }
    }

    private fun onMoreClick(v: View) {
        // When the user is logged out and the context is not an Activity, nothing happens.
        if (!UserUtilsLite.isLoggedIn()) {
            val context = itemView.context
            if (context is Activity) {
                JumpActivityUtils.jumpToLogin(context)
            }
        } else {
            FinderEventsManager.reportEvent("popularity_more")
            ARouter.getInstance().build("/activity/partyroom").withString("key_rank_name", rank_name)
                .withString("first_source", firstButtonName).withString("second_source", "更多").navigation()
        }
    }
}
