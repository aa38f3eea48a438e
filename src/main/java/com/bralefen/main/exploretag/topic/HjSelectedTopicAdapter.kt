/*
 * Shows a topic's feed list in a staggered grid, where video and image rows take one column and
 * every other row spans the full width. refreshData replaces the list and resets the shared
 * LinearFeedStateManager, while appendData adds a page at the end; both assign a new feeds list
 * and notify the RecyclerView. View types come from AdapterUtils, with high bits set for forwarded
 * feeds, and rows are built either as local views or by AdapterUtils. Attach and detach callbacks
 * send display timing for the "topic_feed" page to DisplayStatisticRouter, which
 * startDisplayStatistic and stopDisplayStatistic toggle through setTagEnabled.
 */
package com.bralefen.main.exploretag.topic

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.bean.EmptyFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.image.LinearNewImageView
import com.bralefen.feeds.video.LinearNewVideoView
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.AdapterUtils
import com.bralefen.main.focus.newui.view.SelectedTopTitleUI
import com.bralefen.main.statistic2.DisplayStatisticManagerImpl
import com.bralefen.main.statistic2.DisplayStatisticRouter

class HjSelectedTopicAdapter : RecyclerListViewWrapper.RefreshAdapter<FocusData, FocusData> {

    companion object {

        /**
         * Reports an attach only when the view carries a dot; the attach time recorded on the
         * holder is the start, and the time of this call is the end.
         */
        private fun reportTjDot(
            dotInfo: String?, adapter: HjSelectedTopicAdapter, viewHolder: FeedViewHolder
        ) {
            if (!TextUtils.isEmpty(dotInfo)) {
                adapter.statisticRouter?.onItemAttached(
                    adapter.statisticPage,
                    DisplayStatisticManagerImpl.ReportItem(
                        viewHolder.getAttachTime(),
                        System.currentTimeMillis(),
                        adapter.statisticPage,
                        dotInfo
                    )
                )
            }
        }

    }

    /**
     * Each change assigns a new list rather than editing this one in place.
     */
    var feeds: List<BaseFeed> = emptyList()
        private set

    private val feedListener: LinearFeedListener
    private val stateManager: LinearFeedStateManager

    // High bits added to the view type of forwarded feeds
    private val forwardFlag = 255 shl 20

    /**
     * These are payload codes, compared in onBindViewHolder against an Int payload, not against
     * results of getDataViewType.
     */
    private var voteViewType = 0
    private var voiceViewType = 1
    private var voiceStopViewType = 2

    private val itemClick: () -> Unit

    private val statisticRouter = DisplayStatisticRouter.getInstance()
    private val statisticPage = "topic_feed"

    /**
     * Runs after statisticRouter and statisticPage are set, because Kotlin runs initializers and
     * init blocks in declaration order; placed above them, it would register a null page.
     */
    init {
        statisticRouter?.register(statisticPage)
    }

    constructor(
        loadingClickListener: AdapterLoadingView.Listener,
        context: Context,
        linearFeedListener: LinearFeedListener,
        linearFeedStateManager: LinearFeedStateManager,
        itemClick: () -> Unit) : super(loadingClickListener, context) {
        this.feedListener = linearFeedListener
        this.stateManager = linearFeedStateManager
        this.itemClick = itemClick
    }

    override fun getDataCount(): Int {
        return feeds.size
    }

    override fun getDataViewType(position: Int): Int {
        val feed = feeds[position]
        return if (feed is BaseFeed) {
            var type = AdapterUtils.getItemViewType(feed)
            if (feed is ForwardFeed) {
                // 255 shl 20 is 267386880, which sets bits 20 to 27; a forwarded feed of type 3
                // becomes 267386883, so it misses the 29, 3 and 2 branches of
                // onCreateDataViewHolder and is built by AdapterUtils.
                type = type or forwardFlag
            }
            type
        } else {
            7
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val itemView = holder.itemView
        val feed = feeds[position]
        if (getDataViewType(position) == 29) {
            val titleView = itemView as SelectedTopTitleUI
            titleView.bindTitle(feed as SelectedTopic)
        } else {
            // Before binding, every focus feed except EmptyFeed gets a blank publish time and its
            // sources set for this topic page; the feed objects in the list themselves are
            // changed, so the values stay.
            if (feed !is EmptyFeed) {
                (feed as? BaseFocusFeed)?.publishtime=""
                (feed as? BaseFocusFeed)?.run {
                    firstSource = "动态"
                }
                (feed as? BaseFocusFeed)?.run {
                    secondSource = FinderEvents.DynamicExposureFrom.topic
                }
            }
            AdapterUtils.bindFeedAtPosition(feed, holder, position, null, null)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            29 -> {
                val titleView = SelectedTopTitleUI(context)
                FeedViewHolder(titleView)
            }
            3 -> {
                val videoView = LinearNewVideoView(context)
                videoView.setListener(feedListener)
                FeedViewHolder(videoView)
            }
            2 -> {
                val imageView = LinearNewImageView(context)
                imageView.setListener(feedListener)
                FeedViewHolder(imageView)
            }
            else -> {
                // Forwarded types, which carry forwardFlag, and any other type not matched above
                // land here.
                AdapterUtils.createFeedViewHolder(context, parent, viewType, feedListener)!!
            }
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)

        val itemView = holder.itemView
        holder.updateAttachTime()
        // This cast requires the RecyclerView to use a StaggeredGridLayoutManager.
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        // Video and image rows fill one span, and every other row takes the full width.
        if (itemView is LinearNewVideoView || itemView is LinearNewImageView) {
            layoutParams.isFullSpan = false
        } else {
            layoutParams.isFullSpan = true
        }

        // The dot is read now, but the report is posted to the view's message queue, so it runs
        // after this callback returns.
        val dotInfo: String? = getTjDot(holder)
        itemView.post {
            reportTjDot(dotInfo, this, holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val endTime = System.currentTimeMillis()
        // The attach time also serves as the item id passed to the router.
        val itemId = holder.getAttachTime()
        statisticRouter?.onViewDetached(itemId, endTime, statisticPage, holder.itemView)
        val dotInfo: String? = getTjDot(holder)
        if (!TextUtils.isEmpty(dotInfo)) {
            statisticRouter?.onItemDetached(
                DisplayStatisticManagerImpl.ReportItem(
                    holder.getAttachTime(),
                    System.currentTimeMillis(),
                    statisticPage,
                    dotInfo
                )
            )
        }
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * A null page is ignored; with 10 feeds and a page of 5, positions 10 to 14 are notified as
     * inserted.
     */
    override fun appendData(data: FocusData?) {
        if (data == null) return
        val oldSize = feeds.size
        feeds = feeds + data.feeds
        notifyItemRangeInserted(oldSize, data.feeds.size)
    }

    override fun refreshData(data: FocusData?) {
        // Resets the shared state manager before the list is replaced; null data leaves an empty
        // list followed by a full rebind.
        stateManager.reset()
        val list = data?.feeds ?: emptyList()
        feeds = list
        notifyDataSetChanged()
    }


    fun startDisplayStatistic() {
        statisticRouter?.setTagEnabled(statisticPage, true)
    }

    fun stopDisplayStatistic() {
        statisticRouter?.setTagEnabled(statisticPage, false)
    }

    fun reportFeedExposure(position: Int) {

        // Positions out of range, including -1, are ignored.
        if (position < 0 || position >= feeds.size) {
            return
        }

        val focusFeed = feeds[position] as? BaseFocusFeed
        // A feed that is not a BaseFocusFeed is still reported, with an empty relateid.
        FinderEventsManager.instance.reportDynamicExposure(FinderEvents.DynamicExposureFrom.topic, focusFeed?.relateid ?: "")
    }

    /**
     * The dot is read from a row view that holds a focus feed (this list makes no other holder). Any exception, such as a failed cast,
     * yields null, so no dot is reported.
     */
    fun getTjDot(viewHolder: FeedViewHolder): String? {
        val itemView = viewHolder.itemView
        var dotInfo: String? = null
        try {
            if (itemView is FocusFeedUpdateInterface) {
                val baseFocusFeed = itemView.getFeed() as BaseFocusFeed
                dotInfo = baseFocusFeed.newTjDot.content
            }
        } catch (ignored: Exception) {
        }
        return dotInfo
    }

    override fun onBindViewHolder(
        holder: FeedViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        when {
            // Without payloads the full bind runs; an Int payload updates one part of the row, and
            // any other payload does nothing.
            payloads.isEmpty() -> onBindViewHolder(holder, position)
            payloads[0] is Int -> {
                val viewType = payloads[0] as Int
                val feed = feeds[position]

                when (viewType) {
                    // This branch casts without checks, so a vote payload must target a
                    // LinearVoteView row that holds a VoteFeed.
                    voteViewType -> {
                        val view = holder.itemView as LinearVoteView
                        view.updateVote(feed as VoteFeed)
                    }
                    // The voice branches check both the feed and the view type and skip rows that
                    // do not match.
                    voiceViewType -> {
                        if (feed is BaseFocusFeed) {
                            val view = holder.itemView
                            if (view is LinearVoiceView) {
                                view.updatePlay(feed)
                            }
                        }
                    }
                    voiceStopViewType -> {
                        if (feed is BaseFocusFeed) {
                            val view = holder.itemView
                            if (view is LinearVoiceView) {
                                view.updateStop(feed)
                            }
                        }
                    }
                }
            }
        }
    }
}
