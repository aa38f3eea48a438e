/*
 * Adapts a list of BaseFeed items for the audio live channel. getDataViewType maps each feed class
 * to a type number, onCreateDataViewHolder builds the matching view and holder for that number,
 * and onBindDataViewHolder checks both the feed class and the holder class before binding. When a
 * LiveFeedViewHolder attaches or detaches, its feed's tjdot is reported to a display statistic
 * manager. The show flag and firstButtonName are handed to views and holders only when they are
 * created, so a setShow call affects only holders built after it.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.DividerFeed
import com.bralefen.bean.feed.BandstandListLiveFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PalRoomListLiveFeed
import com.bralefen.bean.feed.PartyRoomFeed
import com.bralefen.bean.feed.PlaquesFeed
import com.bralefen.bean.feed.PopularPartyListLiveFeed
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.feeds.title.LinearDividerTitleView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.sub.audio.bandstand.BandstandView
import com.bralefen.staggeredfeed.sub.audio.palroom.PalRoomView
import com.bralefen.staggeredfeed.sub.audio.popularparty.PopularPartyView

/**
 * 语音直播适配器
 */
class AudioChannelAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val firstButtonName: String?,
    private val channelFragment: AudioChannelFragment?,
) : ListAdapter<BaseFeed>(loadingClickListener, context) {

    /**
     * Read only in onCreateDataViewHolder, for types 3 and 6; views that already exist keep the
     * value they were given.
     */
    private var show: Boolean = false

    fun setShow(show: Boolean) {
        this.show = show
    }

    /**
     * Adds no members of its own, so one listener object serves every holder type here that takes
     * one: 1, 3, 4, 5, 6 and 8.
     */
    interface Listener : LiveFeedViewHolder.Listener

    /**
     * 曝光统计
     */
    private val displayStatistic: DisplayStatisticManager =
        DisplayStatisticRouter
            .getManager("tag_花椒台_new")
            .apply {
                // Turned on once, when the adapter is constructed; nothing in this adapter turns
                // it off again.
                setEnabled(true)
            }

    /**
     * 获取Feed的统计标记 tjdot
     */
    fun getFeedTag(holder: FeedViewHolder?): String? {
        // Only a LiveFeedViewHolder yields a tag. Any other holder class, a null holder, a holder
        // with no feed, or a null tjdot all give null, which the attach and detach handlers skip.
        return (holder as? LiveFeedViewHolder)?.feed?.tjdot
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Holders that are not LiveFeedViewHolder produce no tag and so are never reported as
        // detached.
        getFeedTag(holder)?.let {
            "---onViewDetachedFromWindow---holder:$holder"
            displayStatistic.onItemDetached(it)
        }
    }

    /**
     * 创建 ViewHolder
     */
    override fun onCreateDataViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): FeedViewHolder {
        // The inflater is used only for types 1, 4 and 8; the other types build their views in
        // code from mContext.
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            1 -> {
                val view =
                    inflater.inflate(LiveFeedViewHolder.layoutRes, parent, false)
                LiveFeedViewHolder(view as ConstraintLayout, listener)
            }

            2 -> {
                val view = StaggeredTilesView(mContext)
                // firstButtonName goes to the holder's constructor here. For types 3, 5 and 6 it
                // is set on the view instead, and for type 4 on the holder after construction.
                PlaquesFeedViewHolder(view, firstButtonName)
            }

            3 -> {
                val view = PalRoomView(mContext)
                // The current show flag is copied once here, so a later setShow does not reach
                // this view.
                view.setPageShown(show)
                view.setFirstSource(firstButtonName)
                PalRoomViewHolder(
                    view,
                    listener
                )
            }

            4 -> {
                // Inflated with attachToRoot false, because RecyclerView attaches item views to
                // the parent itself.
                val layout =
                    inflater.inflate(
                        PartyFeedViewHolder.getItemLayout(),
                        parent,
                        false,
                    ) as ConstraintLayout
                // This is the only holder that also receives the context and channelFragment, and
                // channelFragment may be null.
                PartyFeedViewHolder(
                    layout,
                    listener,
                    mContext,
                    channelFragment,
                ).apply {
                    firstSource = firstButtonName
                }
            }

            5 -> {
                val view = BandstandView(mContext)
                view.firstSource = firstButtonName
                BandstandViewHolder(view, listener)
            }

            6 -> {
                val view = PopularPartyView(mContext)
                // As with type 3, show is taken once at creation time.
                view.setShown(show)
                view.setFirstSource(firstButtonName)
                PopularPartyViewHolder(
                    view,
                    listener
                )
            }

            7 -> {
                val view = LinearDividerTitleView(mContext)
                DividerFeedViewHolder(view, null)
            }

            8 -> {
                val layout =
                    inflater.inflate(
                        ActivityBannerFeedViewHolder.layoutRes,
                        parent,
                        false,
                    ) as ConstraintLayout
                // Given the shared listener so that banner exposures reach it through
                // onBannerExposure.
                ActivityBannerFeedViewHolder(layout, listener)
            }

            else -> {
                // This is the fallback for type -1: an empty TextView that onBindDataViewHolder
                // never fills.
                FeedViewHolder(TextView(parent.context))
            }
        }
    }

    /**
     * 绑定 ViewHolder
     */
    override fun onBindDataViewHolder(
        holder: FeedViewHolder,
        position: Int,
    ) {
        // Dispatches on the feed class. The safe casts skip a holder of the wrong class, so a
        // mismatch leaves that holder unbound instead of throwing. A feed of any other class is
        // not bound at all.
        when (val feed = items[position]) {
            is LiveFeed ->
                (holder as? LiveFeedViewHolder)?.let {
                    val liveFeed = items[position] as LiveFeed
                    it.bindFeed(liveFeed)
                }

            is DividerFeed -> {
                (holder as? DividerFeedViewHolder)?.let {
                    val dividerFeed = items[position] as DividerFeed
                    it.bind(dividerFeed)
                }
            }

            is ActivityBannerFeed -> {
                (holder as? ActivityBannerFeedViewHolder)?.let {
                    val bannerFeed = items[position] as ActivityBannerFeed
                    it.bindFeed(bannerFeed)
                }
            }

            is BandstandListLiveFeed ->
                (holder as? BandstandViewHolder)?.let {
                    val bandstandFeed = items[position] as BandstandListLiveFeed
                    it.bind(bandstandFeed)
                }

            is PopularPartyListLiveFeed ->
                (holder as? PopularPartyViewHolder)?.let {
                    val feed = items[position] as PopularPartyListLiveFeed
                    it.bindFeed(feed)
                }

            is PlaquesFeed ->
                (holder as? PlaquesFeedViewHolder)?.let {
                    val plaquesLiveFeed = items[position] as PlaquesFeed
                    // Unlike the other branches, this binding also receives the adapter position
                    // along with the feed.
                    it.bindWithTopPadding(plaquesLiveFeed, position)
                }

            is PartyRoomFeed ->
                (holder as? PartyFeedViewHolder)?.let {
                    val roomFeed = items[position] as PartyRoomFeed
                    it.bindFeed(roomFeed)
                }

            is PalRoomListLiveFeed ->
                (holder as? PalRoomViewHolder)?.let {
                    val palRoomFeed = items[position] as PalRoomListLiveFeed
                    it.bindFeed(palRoomFeed)
                }
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        getFeedTag(holder)?.let {
            "---onViewAttachedToWindow---holder:$holder"
            // Counted under the same tjdot key that onViewDetachedFromWindow later passes to
            // onItemDetached, so the two calls pair up per feed.
            displayStatistic.onItemAttached(it)
        }
    }

    override fun getDataViewType(position: Int): Int {
        // These view type numbers must match the cases in onCreateDataViewHolder. Any other feed
        // gets -1, which falls to a bare TextView holder that is never bound.
        return when (items[position]) {
            is LiveFeed -> 1
            is BandstandListLiveFeed -> 5
            is PopularPartyListLiveFeed -> 6
            is PlaquesFeed -> 2
            is PartyRoomFeed -> 4
            is PalRoomListLiveFeed -> 3
            is ActivityBannerFeed -> 8
            is DividerFeed -> 7
            else -> -1
        }
    }

    companion object
}
