/*
 * Drives a staggered-grid RecyclerView for a follow feed. One `items` list holds server feeds,
 * posts still being published, and composite rows such as interested people, focus-and-collect and
 * talent rank. getDataViewType picks a view type per row, and that type decides which view
 * onCreateDataViewHolder builds and how onBindDataViewHolder fills it. refreshData replaces the
 * list and appendData adds to its end. updatePublishFeeds keeps pending posts at the head, and the
 * progress, upload and failure calls then update those posts in place. Attach and detach hooks set
 * column spans and pass show times plus a per-feed dot string to a shared DisplayStatisticRouter
 * under sourceTag and "horizon_tag".
 */
package com.bralefen.main.focus.newui

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.R
import com.bralefen.bean.DividerFeed
import com.bralefen.bean.EmptyFeed
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PublishFeed
import com.bralefen.bean.feed.TitleFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.grid.feedGridView
import com.bralefen.feeds.image.LinearNewImageView
import com.bralefen.feeds.title.LinearDividerTitleView
import com.bralefen.feeds.video.LinearNewVideoView
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.main.explore.activity.TagsBannerView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedBeanHelper
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.AdapterUtils
import com.bralefen.main.feed.linear.LinearPublishView
import com.bralefen.main.feed.linear.LinearTitleView
import com.bralefen.main.feed.linear.RecommendFollowView
import com.bralefen.main.focus.HorizonFocusAndRecommendView
import com.bralefen.main.focus.newui.bean.FocusAndCollectEntity
import com.bralefen.main.focus.newui.bean.NewDynamicCommon
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.main.focus.newui.bean.TalentRankItem
import com.bralefen.main.focus.newui.view.FocusAndCollectUI
import com.bralefen.main.focus.newui.view.InterestedPeopleUI
import com.bralefen.main.focus.newui.view.TalentRankDetailActivity
import com.bralefen.main.focus.newui.view.TalentRankUI
import com.bralefen.main.statistic2.DisplayStatisticManagerImpl
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.resources.R as ResR
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.CollectionUtils
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.LinkedList

/**
 * feedStateManager supplies a state per row position and is reset on every refreshData.
 * backgroundColor is handed only to the grid views built for view type 0.
 */
class NewExploreFocusAdapter(
    mContext: Context?,
    tag: String,
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener?,
    private val feedStateManager: LinearFeedStateManager,
    private val backgroundColor: Int
) : RecyclerListViewWrapper.RefreshAdapter<FocusData, FocusData>(loadingClickListener, mContext), HorizonFocusAndRecommendView.OnHorizonItemViewAppear {

    /**
     * The statistics tag that init registers; every attach, detach and report call is filed under
     * it.
     */
    private val sourceTag: String
    /**
     * Gates reportExposure. RecommendFollowView instances read it only when they are created, so
     * later changes do not reach views that already exist.
     */
    private var recommendVisible = false
    /**
     * Null when DisplayStatisticRouter.getInstance() returns null, and every use goes through a
     * null-safe call.
     */
    private val statisticRouter: DisplayStatisticRouter?
    private var emptyFeed: EmptyFeed? = null
    /**
     * The list last given to updatePublishFeeds. The same objects are also at the head of items,
     * so a removal has to touch both lists, as markPublishFailed does.
     */
    private var publishFeeds: MutableList<PublishFeed>? = null
    private var publishListener: AdapterPublishListener? = null
    /**
     * The rows themselves: BaseFeed subclasses mixed with other row objects. Every position-based
     * method indexes this list.
     */
    private val items: MutableList<Any> = ArrayList()
    /**
     * ORed onto the view type of a ForwardFeed so forwarded feeds get their own view types. For
     * example, type 3 becomes 0xFF00003, and onCreateDataViewHolder subtracts the flag back to 3
     * and sends it to AdapterUtils instead of building LinearNewVideoView.
     */
    private val forwardTypeFlag = 0xFF00000
    /**
     * Shared by every LinearPublishView, so a delete from the view goes through markPublishFailed
     * and its one-second delayed removal.
     */
    private val deleteListener = LinearPublishView.DeletePublishListener { pubId -> markPublishFailed(pubId) }
    /**
     * Bottom padding given to title rows each time they are bound.
     */
    private val itemPaddingBottom = DisplayUtils.dpToPx(5f)
    private var showConfig: LinearShowConfig? = null

    /**
     * Puts the placeholder at position 0, above any publish posts that updatePublishFeeds has just
     * added. A null placeholder adds nothing.
     */
    private fun insertEmptyFeed(emptyFeed: EmptyFeed?) {
        if (emptyFeed == null) return
        items.add(0, emptyFeed)
    }

    private val pendingFeeds: MutableList<BaseFeed> = LinkedList()
    private val userId: String

    /**
     * refreshData calls this after clearing items. Forgetting publishFeeds means later publish
     * updates find no list and return early, and updatePublishFeeds does not try to remove stale
     * posts.
     */
    private fun clearFeeds() {
        pendingFeeds.clear()
        publishFeeds = null
    }

    /** A deleted feed (the list's removeItem hands it here) leaves the rows. */
    override fun removeItem(item: Any?) {
        // A null item returns at once. indexOf matches by equals and removes only the first match,
        // and nothing is notified when there is no match.
        val index = items.indexOf(item ?: return)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Sets state 2 on the first publish feed whose pubId matches, right away, so its view can show
     * the failure. A null or empty pubId, or no match, leaves every list unchanged.
     */
    fun markPublishFailed(pubId: String?) {
        if (TextUtils.isEmpty(pubId)) return

        var index = 0
        var feed: PublishFeed? = null
        val size = publishFeeds?.size ?: 0
        for (i in 0 until size) {
            val traverseFeed = publishFeeds?.get(i)
            if (TextUtils.equals(traverseFeed?.pubId, pubId)) {
                index = i
                feed = traverseFeed
                feed?.state = 2
                break
            }
        }
        // Copied into vals so the delayed block uses the feed and index found at call time.
        val curFeed = feed
        val curIndex = index
        // The no-argument Handler binds to the calling thread's Looper, so this has to run on a
        // looper thread such as the main thread.
        Handler().postDelayed({
            curFeed?.run {
                // The removal runs only if publishFeeds is still non-null after the delay, so a
                // refreshData within that second makes the block skip it. The notified position is
                // the feed's index in publishFeeds.
                publishFeeds?.run {
                    // Resolves to the found PublishFeed, because the list receiver has no such
                    // property.
                    deleted = true
                    remove(curFeed)
                    items.remove(curFeed)
                    notifyItemRemoved(curIndex)
                }
            }
        }, 1000) //延迟一秒后移除
    }

    /**
     * Composite rows send one exposure per contained entry. Other rows send the relateid of a
     * BaseFocusFeed and fall back to an empty id. Nothing is sent when recommendVisible is false
     * or the position is out of range.
     */
    fun reportExposure(position: Int) {
        if (recommendVisible && position in 0 until items.size) {
            val item = items[position]
            when (item) {
                is FocusAndCollectEntity -> {
                    item.feeds.forEach {
                        FinderEventsManager.reportDynamicExposure(FinderEvents.DynamicExposureFrom.focusOn, it.feed.relateId)
                    }
                }
                is NewDynamicCommon -> {
                    item.list.forEach {
                        FinderEventsManager.reportDynamicExposure(FinderEvents.DynamicExposureFrom.focusOn, it.liveId)
                    }
                }
                else -> {
                    FinderEventsManager.reportDynamicExposure(FinderEvents.DynamicExposureFrom.focusOn, (item as? BaseFocusFeed)?.relateid ?: "")
                }
            }
        }
    }

    /**
     * Builds a new list on each read that holds only focus feeds of type 3 or 4, so editing it
     * does not change items.
     */
    val focusFeeds: MutableList<BaseFocusFeed>
        get() = items.asSequence()
            .filterIsInstance<BaseFocusFeed>()
            .filter { it.type == 3 || it.type == 4 }
            .toMutableList()

    /**
     * A fresh list of every BaseFeed row; rows of other types are left out.
     */
    fun getFeeds2(): MutableList<BaseFeed> = items.asSequence().filterIsInstance<BaseFeed>().toMutableList()


    /**
     * appendData uses this count as the insertion start of the new rows.
     */
    override fun getDataCount() = items.size

    /**
     * Rows that are not a BaseFeed get type 7. onBindDataViewHolder binds only BaseFeed rows, so
     * such rows get a view but are never bound here.
     */
    override fun getDataViewType(position: Int): Int {
        val item = items[position]
        if (item is BaseFeed) {
            var itemType = AdapterUtils.getItemViewType(item)
            if (item is ForwardFeed) itemType = itemType or forwardTypeFlag
            return itemType
        }
        return 7
    }

    /**
     * Holder for view type 0. It keeps the feed and position from the last bindFeed so a grid
     * click can pass them to onCoverClick; the position is -1 until the first bind.
     */
    inner class FocusFeedGridViewHolder(
        itemView: ConstraintLayout
    ) : FeedViewHolder(itemView) {
        private var coverListener: Listener? = this@NewExploreFocusAdapter.listener
        var focusFeed: BaseFocusFeed? = null
            private set
        private var position = -1

        fun bindFeed(feed: BaseFocusFeed?, position: Int) {
            focusFeed = feed
            this.position = position
        }

        /**
         * Built once per holder. The click lambda reads focusFeed and position when the click
         * happens, so rebinding changes what gets reported.
         */
        private val gridHolder = feedGridView(itemView, false, backgroundColor, false) {
            onClick { v ->
                coverListener?.onCoverClick(focusFeed, v, this@FocusFeedGridViewHolder.position)
            }
        }
    }

    /**
     * The show time is marked first, so both the report below and the later detach report have a
     * start time.
     */
    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        val itemView = holder.itemView
        holder.markShowTime()

        // This cast assumes a StaggeredGridLayoutManager. Image, video and talent-rank rows take
        // one column, and every other row spans all columns.
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (itemView is LinearNewImageView || itemView is LinearNewVideoView || holder is TalentRankViewHolder) {
            layoutParams.isFullSpan = false
        } else {
            layoutParams.isFullSpan = true
        }
        if (itemView is LinearTitleView) {
            layoutParams.marginStart = DisplayUtils.dpToPx(12f)
        }
        // Posting delays the report until the view is laid out. The horizontal row reports its own
        // visible children. Other rows are reported only when they have a dot.
        itemView.post {
            when (itemView) {
                is HorizonFocusAndRecommendView -> {
                    itemView.reportVisibleItems()
                }
                else -> {
                    val dot = getTjDot(holder)
                    if (!TextUtils.isEmpty(dot)) {
                        statisticRouter?.onItemAttached(sourceTag, DisplayStatisticManagerImpl.ReportItem(holder.getShowTime(), System.currentTimeMillis(), sourceTag, dot))
                    }
                }
            }
        }
    }

    /**
     * Views that implement FocusFeedUpdateInterface read newTjDot.content from the feed they hold,
     * grid holders read the feed's tjdot, and other holders give null. Any exception, such as the
     * cast failing, also gives null, so that row is skipped by the statistics.
     */
    fun getTjDot(viewHolder: FeedViewHolder): String? {
        return try {
            when (val view = viewHolder.itemView) {
                is FocusFeedUpdateInterface -> {
                    val feed = view.getFeed() as BaseFocusFeed
                    feed.newTjDot.content.also { "tjdot:$it" }
                }
                else -> {
                    (viewHolder as? FocusFeedGridViewHolder)?.focusFeed?.tjdot
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * onViewDetached is called for every holder, while the item-level report goes out only when a
     * dot exists.
     */
    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val viewtime = System.currentTimeMillis()
        statisticRouter?.onViewDetached(holder.getShowTime(), viewtime, sourceTag, holder.itemView)

        // The dot is recomputed from the current holder, so it must match the one added on attach
        // for onItemDetached to find it.
        val dot = getTjDot(holder)
        if (!TextUtils.isEmpty(dot)) {
            statisticRouter?.onItemDetached(DisplayStatisticManagerImpl.ReportItem(holder.getShowTime(), System.currentTimeMillis(), sourceTag, dot))
        }
    }

    /**
     * init has already registered sourceTag; this registers it again and adds "horizon_tag".
     */
    fun registerStatistics() {
        statisticRouter?.apply {
            register(sourceTag)
            register("horizon_tag")
        }
    }

    /**
     * Turns statistics for both tags on or off together.
     */
    fun setStatisticsDisplayed(displayed: Boolean) {
        statisticRouter?.apply {
            setTagEnabled(sourceTag, displayed)
            setTagEnabled("horizon_tag", displayed)
        }
    }

    fun onLocalFeedAdded(localFeed: BaseFeed?) {
    }

    /**
     * The order matters. The placeholder is taken out, emptiness is sampled, the old posts are
     * removed by equals, and the new ones go in at index 0. For example, items [P1, F1, F2] with
     * old [P1] and new [P2, P3] becomes [P2, P3, F1, F2] with empty false. The listener is told
     * only when items end up non-empty, and the placeholder goes back on top before a full
     * refresh.
     */
    fun updatePublishFeeds(publishFeeds: MutableList<PublishFeed>?) {
        val size = items.size
        "adapter, onPublishContent, hasSize:$size"

        emptyFeed?.let {
            items.remove(it)
        }

        val empty = items.isEmpty()
        this.publishFeeds?.let {
            items.removeAll(it)
        }

        publishFeeds?.let {
            items.addAll(0, publishFeeds)
        }

        this.publishFeeds = publishFeeds

        if (items.isNotEmpty()) {
            publishListener?.onEmptyStateChanged(empty)
        }
        insertEmptyFeed(emptyFeed)
        notifyDataSetChanged()
    }

    /**
     * Sets state 3 on the first matching pubId and notifies its index in publishFeeds. No list or
     * no match does nothing.
     */
    fun markPublishUploaded(pubId: String?) {
        val feeds = publishFeeds ?: return

        for (i in feeds.indices) {
            val feed = feeds[i]
            if (TextUtils.equals(feed.pubId, pubId)) {
                feed.state = 3
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Stores progress as given, with no range check, and notifies the matching feed's index in
     * publishFeeds. Only the first match is updated.
     */
    fun updatePublishProgress(pubId: String?, progress: Int) {
        val feeds = publishFeeds ?: return

        for (i in feeds.indices) {
            val feed = feeds[i]
            if (TextUtils.equals(feed.pubId, pubId)) {
                feed.progress = progress
                notifyItemChanged(i)
                break
            }
        }
    }

    fun onPublishFailed(pubId: String?) {
        markPublishFailed(pubId)
    }

    /**
     * An empty or null payload list leads to a full bind. Otherwise only the first payload is
     * read, and only an Int payload on a BaseFeed row is acted on.
     */
    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        }
        else {
            //payload中只涉及某一项的更新, 用于刷新一些动态item上的状态
            //注意, 在Adapter中需要增加新的常量(如PAYLOAD_VOTE), 用于标识
            when (val payItem = payloads[0]) {
                is Int -> {
                    val item = items[position]
                    if (item is BaseFeed) {
                        var itemData: BaseFeed? = item
                        when (payItem) {
                            // A forwarded feed is unwrapped to its realFeed before the vote
                            // update. Both casts here are unchecked and throw if the view or the
                            // feed has another type.
                            PAYLOAD_VOTE -> {
                                if (itemData is ForwardFeed) {
                                    itemData = itemData.realFeed
                                }
                                (holder.itemView as LinearVoteView).updateVote(itemData as VoteFeed)
                            }
                            // The voice payloads use safe casts, so a row without a
                            // LinearVoiceView is skipped quietly.
                            PAYLOAD_VOICE_PLAY -> {
                                if (item is BaseFocusFeed) {
                                    (holder.itemView as? LinearVoiceView)?.updatePlay(item)
                                }
                            }
                            PAYLOAD_VOICE_STATE -> {
                                if (item is BaseFocusFeed) {
                                    (holder.itemView as? LinearVoiceView)?.updateStop(item)
                                }
                            }

                        }
                    }
                }
            }


        }
    }
    /**
     * The view type is worked out again from the row. A forwarded feed carries the flag, so it
     * never equals the small special types and falls through to the interface check or the generic
     * path. Type 19 is not bound here.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]
        val viewType = getDataViewType(position)

        if (item is BaseFeed) {
            if (viewType == -1) {
                (itemView as LinearPublishView).bind(item as PublishFeed)
            } else if (viewType == -2) {
                (itemView as LinearTitleView).run {
                    bind(item as TitleFeed)
                    setTitleColor(this@NewExploreFocusAdapter.mContext.resources.getColor(ResR.color.focus_title_text))
                    setPadding(0, paddingTop, paddingRight, itemPaddingBottom)
                }
            } else if (viewType == 22) {
                (itemView as LinearDividerTitleView).bind(item as DividerFeed)
            } else if (viewType == 28) {
                (itemView as InterestedPeopleUI).showItems((item as NewDynamicCommon).list)
            } else if (viewType == 27) {
                (itemView as FocusAndCollectUI).showFeeds((item as FocusAndCollectEntity).feeds)
            } else if (viewType == 30) {
                (holder as? TalentRankViewHolder)?.setRankBean(item as TalentRankBean)
            } else if (itemView is FocusFeedUpdateInterface) {
                // State is looked up by row position, so it follows positions rather than feeds
                // until refreshData resets it.
                val state = feedStateManager.getState(position)
                (item as BaseFocusFeed).publishtime = ""
                item.firstSource = "动态"
                item.secondSource = FinderEvents.DynamicExposureFrom.focusOn
                itemView.bindFeed(item, state, showConfig, position)
            } else if (viewType != 19) {
                // The generic path tags the feed as coming from "focus". It fills the grid
                // holder's click data before AdapterUtils binds the view.
                val state = feedStateManager.getState(position)
                (item as BaseFeed).fromWhere = "focus"
                (holder as? FocusFeedGridViewHolder)?.bindFeed(item as? BaseFocusFeed, position)

                AdapterUtils.bindFeedAtPosition(item, holder, position, state, showConfig)
            }

        }
    }

    /**
     * Horizontal-row children are filed under "horizon_tag", not under sourceTag.
     */
    override fun onItemAppear(v: View) {
        statisticRouter?.onViewAttached("horizon_tag", v)
    }

    /**
     * Null or empty data is ignored. The feeds are copied and added at the end, so with 10 rows
     * and 5 new feeds, positions 10 to 14 are notified. Unlike refreshData, this does not call
     * prepareFeeds or set sources and rank numbers.
     */
    override fun appendData(focusData: FocusData?) {
        if (focusData == null || CollectionUtils.isEmpty(focusData.feeds)) return
        val focusFeeds = focusData.feeds as List<BaseFeed>?
        val itemCount = mutableListOf<BaseFeed>().apply { addAll(focusFeeds!!) }
        val size = itemCount.size

        if (size > 0) {
            val startPos = getDataCount()
            items.addAll(itemCount)
            notifyItemRangeInserted(startPos, size)
        }
    }

    /**
     * State and rows are cleared before the input is checked, so null or empty data leaves an
     * empty list and reports size 0.
     */
    override fun refreshData(focusData: FocusData?) {
        feedStateManager.reset()
        items.clear()
        emptyFeed = null
        clearFeeds()

        if (focusData == null || CollectionUtils.isEmpty(focusData.feeds)) {
            publishListener?.onDataSizeChanged(0)
            return
        }
        val focusFeeds = focusData.feeds

        focusFeeds?.run {
            // The cast requires a MutableList and throws on any other list type.
            FeedBeanHelper.prepareFeeds(focusFeeds as MutableList<BaseFeed>)

            items.addAll(this)

            // Only LiveFeed rows advance this counter, so the numbers are 1-based in list order;
            // [Live, Publish, Live] gives 1 and 2. Users in a RecommendFollowFeed are numbered by
            // their index in their own group, and null users are skipped but still use up an
            // index.
            var rankNum  = 0
            for (i in items.indices) {
                val item = items[i]

                when (item) {
                    is LiveFeed -> {
                        item.firstSource = "关注"
                        item.secondSource = "秀场"
                        item.rankNum = ++rankNum
                    }
                    is RecommendFollowFeed -> {
                        val source = item.name
                        val recommends = item.recommends ?: emptyList()
                        recommends.forEachIndexed { index, user ->
                            user?.run {
                                firstSource = "关注"
                                secondSource = source
                                this.rankNum = index + 1
                            }
                        }
                    }
                }
            }
        }

        notifyDataSetChanged()
        publishListener?.onDataSizeChanged(items.size)
    }

    /**
     * Type 0 is checked before the forward flag is handled. A flagged type skips every special
     * view below and always goes to AdapterUtils with the flag removed.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        if (viewType == 0) {
            val layout = LayoutInflater.from(mContext).inflate(R.layout.layout_focus_grid_view, parent, false) as ConstraintLayout
            return FocusFeedGridViewHolder(layout)
        }

        var viewTypeM = viewType
        if (viewTypeM >= forwardTypeFlag) {
            viewTypeM -= forwardTypeFlag
        } else {
            if (viewTypeM == -1) {
                return LinearPublishView(mContext).apply {
                    setDeleteListener(deleteListener)
                }.let { FeedViewHolder(it) }
            } else if (viewTypeM == -2) {
                return LinearTitleView(mContext).let { FeedViewHolder(it) }
            } else if (viewTypeM == 28) {
                return InterestedPeopleUI(mContext).apply {
                    setListener(this@NewExploreFocusAdapter.listener)
                }.let { FeedViewHolder(it) }
            } else if (viewTypeM == 27) {
                return FocusAndCollectUI(mContext).apply {
                    setListener(this@NewExploreFocusAdapter.listener)
                }.let { FeedViewHolder(it) }
            } else if (viewTypeM == 30) {
                // The Compose row is built from the parent's context rather than mContext.
                return ComposeView(parent.context).let {
                    TalentRankViewHolder(it)
                }
            }
            else if (viewTypeM == 2) {
                return LinearNewImageView(mContext).apply {
                    setListener(this@NewExploreFocusAdapter.listener)
                }.let { FeedViewHolder(it) }
            }
            else if (viewTypeM == 3) {
                return LinearNewVideoView(mContext).apply {
                    setListener(this@NewExploreFocusAdapter.listener)
                }.let { FeedViewHolder(it) }
            }

        }

        // Every other type falls back to AdapterUtils. A RecommendFollowView gets recommendVisible
        // only here, at creation.
        return   AdapterUtils.createFeedViewHolder(mContext, parent, viewTypeM, listener).apply {
            val view = itemView
            if (view is RecommendFollowView) {
                view.setShowRecommend(recommendVisible)
            }
        }

    }

    fun reportStatistics() {
        statisticRouter?.run {
            report(sourceTag)
            report("horizon_tag")
        }
    }

    fun setRecommendVisible(recommendVisble: Boolean) {
        this.recommendVisible = recommendVisble
    }

    fun setPublishListener(publishListener: AdapterPublishListener?) {
        this.publishListener = publishListener
    }

    /**
     * One object serves as the callback for all row views, so it must implement each of these
     * interfaces.
     */
    interface Listener : RecommendFollowView.Listener,
        LinearFeedListener,
        TagsBannerView.Listener,
        FocusAndCollectUI.ActionNewListener,
        InterestedPeopleUI.InterestedItemClickListener

    /**
     * The content is set once in init and reads rankState, so setRankBean recomposes the row
     * without building a new composition. The click handlers read the latest bean when they run.
     */
    inner class TalentRankViewHolder(private val composeView: ComposeView): FeedViewHolder(composeView) {

        private val rankState = MutableStateFlow<TalentRankBean?>(null)

        init {
            composeView.setContent {
                val bean = rankState.collectAsState().value
                TalentRankUI(bean,
                    onMoreClick = {
                        openRankDetail()
                    }) {
                    jumpToLive(it)
                }
            }
        }

        /**
         * Nothing happens until a bean has been set and a context exists.
         */
        private fun openRankDetail() {
            val bean = rankState.value ?: return
            val context = mContext ?: return
            TalentRankDetailActivity.start(context, bean)
        }

        /**
         * An empty or null live_id, or a missing context, stops the jump.
         */
        private fun jumpToLive(item: TalentRankItem) {
            val liveId = item.live_id
            if (liveId.isNullOrEmpty()) {
                return
            }
            val context = mContext ?: return

            ActivityJumpCenter.jumpToLiveRoom(context, liveId, "focus_talent_rank", "关注页动态达人榜", "")
        }

        fun setRankBean(rankBean: TalentRankBean) {
            rankState.value = rankBean
        }
    }

    companion object {
        /**
         * Matched against the first payload in onBindViewHolder.
         */
        private const val PAYLOAD_VOTE: Int = 0
        private const val PAYLOAD_VOICE_PLAY: Int = 1
        private const val PAYLOAD_VOICE_STATE: Int = 2
        private val TAG = NewExploreFocusAdapter::class.java.simpleName
    }

    /**
     * updatePublishFeeds calls onEmptyStateChanged, and refreshData calls onDataSizeChanged with
     * the row count.
     */
    interface AdapterPublishListener {
        fun onEmptyStateChanged(isEmpty: Boolean)

        fun onDataSizeChanged(dataSize: Int)
    }

    /**
     * Runs after the property initializers above it and assigns the vals declared without a value.
     * Only sourceTag is registered here, not "horizon_tag".
     */
    init {
        this.sourceTag = tag
        this.userId = UserUtilsLite.getUserId()

        statisticRouter = DisplayStatisticRouter.getInstance()?.also {
            it.register(tag)
        }
    }

}
