/*
 * Turns a list of feeds into a staggered grid. Each feed's class picks a view type number, and
 * that number picks which holder is created. Binding hands the feed to the matching holder, then
 * sets 13dp spacing around the item. Top spacing depends on the item before it, so the list order
 * decides the gaps. Attach and detach callbacks report grid items to a shared display-statistics
 * manager, keyed by each item's tjdot string.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.DividerFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.PalRoomItemLiveFeed
import com.bralefen.bean.feed.PlaquesFeed
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.feeds.title.LinearDividerTitleView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.sub.audio.ActivityBannerFeedViewHolder
import com.bralefen.staggeredfeed.sub.audio.DividerFeedViewHolder
import com.bralefen.staggeredfeed.sub.audio.PlaquesFeedViewHolder
import com.bralefen.utils.DisplayUtils

/**
 * Grid holders receive the listener and plaque holders receive firstButtonName; banner and divider
 * holders get null in that place.
 */
class PalRoomListAdapter constructor(
    private val listener: PalRoomGridViewHolder.Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val firstButtonName: String? = null
) : ListAdapter<BaseFeed>(loadingClickListener, context) {

    companion object

    /**
     * Looked up by the "tag_second_pal" key and switched on once, when the adapter is built; every
     * attach and detach report below goes to this one manager.
     */
    private val statisticManager: DisplayStatisticManager = DisplayStatisticRouter.getManager("tag_second_pal").also { it.setEnabled(true) }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> PalRoomGridViewHolder(
                inflater.inflate(
                    PalRoomGridViewHolder.layoutResId,
                    parent,
                    false
                ) as ConstraintLayout, listener
            )
            // Built around a StaggeredTilesView created in code, with the adapter's mContext,
            // rather than inflated from a layout.
            30 -> PlaquesFeedViewHolder(StaggeredTilesView(mContext), firstButtonName)
            13 -> ActivityBannerFeedViewHolder(
                inflater.inflate(
                    ActivityBannerFeedViewHolder.layoutRes,
                    parent,
                    false
                ) as ConstraintLayout, null
            )
            14 -> DividerFeedViewHolder(LinearDividerTitleView(mContext), null)
            else -> FeedViewHolder(TextView(parent.context)) // 占位
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        // Each holder is cast with as?, so a holder of the wrong class is left unbound instead of
        // throwing; a feed matching no branch is not bound but still gets its margins below.
        when ((getItems()[position] as BaseFeed)) {
            is PalRoomItemLiveFeed -> (holder as? PalRoomGridViewHolder)?.bind(
                (getItems()[position] as PalRoomItemLiveFeed),
                position
            )
            is DividerFeed -> (holder as? DividerFeedViewHolder)?.bind((getItems()[position] as DividerFeed))
            is ActivityBannerFeed -> (holder as? ActivityBannerFeedViewHolder)?.bindFeed((getItems()[position] as ActivityBannerFeed))
            is PlaquesFeed -> (holder as? PlaquesFeedViewHolder)?.bindFeed((getItems()[position] as PlaquesFeed))
        }
        // 跟自己前面的不同，就需要top margin
        if ((position == 0) ||
            ((getItems()[position] as BaseFeed).type != 14 &&
                    (getItems()[position - 1] as BaseFeed).type != (getItems()[position] as BaseFeed).type)
        ) {
            // Reached at position 0, where short-circuiting keeps position - 1 from being read, or
            // when a feed whose type is not 14 differs in type from the one before it. For
            // example, types 1 then 30 give a 13dp gap, while 1 then 1, or any type-14 feed after
            // position 0, gets a top margin of 0.
            applyTopMargin(holder.itemView)
        } else {
            (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.topMargin = 0
        }

        // Dividers get no bottom margin here; the other three feed kinds get 13dp.
        when ((getItems()[position] as BaseFeed)) {
            is PalRoomItemLiveFeed -> applyBottomMargin(holder.itemView)
            is DividerFeed -> {
            }
            is ActivityBannerFeed -> applyBottomMargin(holder.itemView)
            is PlaquesFeed -> applyBottomMargin(holder.itemView)
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only grid holders that hold a feed yield a value, so banners, plaques and dividers are
        // never counted.
        val itemType = getHolderTjdot(holder)

        if (itemType != null) {
            StringBuilder().append("---onViewAttachedToWindow---holder:").append(holder)

            //已经可见
            statisticManager.onItemAttached(itemType)
        }
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val itemType = getHolderTjdot(holder)

        // Uses the same lookup as the attach callback, so exactly the holders reported as attached
        // are reported as detached.
        if (itemType != null) {
            StringBuilder().append("---onViewDetachedFromWindow---holder:").append(holder)

            //离屏幕
            statisticManager.onItemDetached(itemType)
        }
    }

    /**
     * Returns the tjdot of the feed a PalRoomGridViewHolder currently holds, or null for any other
     * holder, a null holder or one with no current feed.
     */
    fun getHolderTjdot(holder: FeedViewHolder?): String? {
        (holder as? PalRoomGridViewHolder)?.let {
            (it.currentFeed)?.let {
                return it.tjdot
            }
        }
        return null
    }

    /**
     * Changes nothing when the view's layout params are not StaggeredGridLayoutManager ones;
     * returns the same view so calls can be chained.
     */
    fun <T : View> applyBottomMargin(view: T): T {
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.apply {
            bottomMargin = DisplayUtils.dpToPx(13F)
        }
        return view
    }

    /**
     * Follows the same rule as applyBottomMargin, applied to the top edge.
     */
    fun <T : View> applyTopMargin(view: T): T {
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.apply {
            topMargin = DisplayUtils.dpToPx(13F)
        }
        return view
    }

    /**
     * These numbers must match the cases in onCreateDataViewHolder; any other feed gets -1, which
     * falls through to the placeholder TextView.
     */
    override fun getDataViewType(position: Int): Int {
        return when ((getItems()[position] as BaseFeed)) {
            is PalRoomItemLiveFeed -> 1
            is PlaquesFeed -> 30
            is ActivityBannerFeed -> 13
            is DividerFeed -> 14
            else -> -1
        }
    }
}
