// Written for the build: the first commit lacks it. The square feed pages' adapter: one linear feed
// row per feed (FeedsAdapterUtils makes and binds the rows; their fold state is kept by the state
// manager), an action row for action feeds, and the wrapper's loading footer, whose clicks go to
// onLoadMoreClick. It records which feeds were exposed (recordFinderExposure), reports them to the
// Finder events when the page is left (reportDisplay, reportPageHide), and keeps the ids it has
// shown under appearedKey between visits (loadAppearedFeedIds, saveAppearedFeedIds).
package com.bralefen.main.exploretag.hotnewfeeds

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.ActionFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.feeds.FeedsAdapterUtils
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.LinearFeedListenerWrapper
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.stagged.grid.ActionFeedView
import com.bralefen.manager.PreferenceManagerLite

class ExploreHotnewfeedsAdapter(
    onLoadMoreClick: (View?, AdapterLoadingView?, Boolean, Boolean) -> Unit,
    private val activity: Activity,
    feedListener: LinearFeedListener,
    private val stateManager: LinearFeedStateManager,
    private val appearedKey: String,
    private val rankName: String,
    private val actionListener: ActionFeedView.Listener
) : RecyclerListViewWrapper.RefreshAdapter<FocusData, FocusData>(
    AdapterLoadingView.Listener { anchor, view, loadingNextPage, autoPaging -> onLoadMoreClick(anchor, view, loadingNextPage, autoPaging) },
    activity
) {
    private val listenerWrapper = LinearFeedListenerWrapper(feedListener)
    val feeds = ArrayList<BaseFeed>()
    val focusFeeds: List<BaseFocusFeed> get() = feeds.filterIsInstance<BaseFocusFeed>()
    private val exposed = LinkedHashSet<String>()
    private val appeared = LinkedHashSet<String>()
    private var footerText: CharSequence? = null
    private var showRecommendFollow = false

    var showFooter: Boolean = true
        set(value) {
            field = value
            setFooterEnabled(value)
        }

    override fun getDataCount(): Int = feeds.size

    override fun getDataViewType(position: Int): Int =
        if (feeds[position] is ActionFeed) ACTION_VIEW_TYPE else FeedsAdapterUtils.getViewType(feeds[position])

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        if (viewType == ACTION_VIEW_TYPE) {
            return FeedViewHolder(ActionFeedView(activity).apply { setListener(actionListener) })
        }
        return FeedsAdapterUtils.createViewHolder(activity, parent, viewType, listenerWrapper)
            ?: FeedViewHolder(View(activity))
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val feed = feeds[position]
        val view = holder.itemView
        if (view is ActionFeedView && feed is ActionFeed) {
            view.bindFeed(feed)
        } else {
            FeedsAdapterUtils.bindFeed(feed, holder, position, stateManager.getState(position), null)
        }
    }

    override fun refreshData(data: FocusData?) {
        stateManager.reset()
        feeds.clear()
        data?.feeds?.let { feeds.addAll(it) }
        notifyDataSetChanged()
    }

    override fun appendData(data: FocusData?) {
        val more = data?.feeds ?: return
        val start = feeds.size
        feeds.addAll(more)
        notifyItemRangeInserted(start, more.size)
    }

    /** Shows exactly these feeds (more and success are the page's; the wrapper keeps its footer). */
    fun setFeedList(list: List<BaseFeed>, more: Boolean, success: Boolean) {
        stateManager.reset()
        feeds.clear()
        feeds.addAll(list)
        notifyDataSetChanged()
    }

    fun setFooterText(text: CharSequence?) {
        footerText = text
    }

    override fun updateLoadingView(loadingView: AdapterLoadingView, isEmpty: Boolean, isError: Boolean) {
        if (!isEmpty && !isError) loadingView.setTipText(footerText)
    }

    /** Whether the recommend-follow rows are live (the page is selected). */
    fun setShowRecommendFollow(show: Boolean) {
        showRecommendFollow = show
    }

    fun recordFinderExposure(index: Int) {
        feeds.getOrNull(index)?.relateid?.takeIf { it.isNotEmpty() }?.let {
            exposed.add(it)
            appeared.add(it)
        }
    }

    /** Reports the feeds exposed since the last report, from [source], and starts counting anew. */
    fun reportDisplay(source: String?, recyclerView: RecyclerView?) {
        exposed.forEach { FinderEventsManager.reportDynamicExposure(source ?: rankName, it) }
        exposed.clear()
    }

    fun reportPageHide() {
        reportDisplay(rankName, null)
    }

    fun reportStatisticClear() {
        exposed.clear()
    }

    fun loadAppearedFeedIds() {
        appeared.clear()
        PreferenceManagerLite.getStringPref(appearedKey)?.split(',')?.filter { it.isNotEmpty() }?.let { appeared.addAll(it) }
    }

    fun saveAppearedFeedIds() {
        PreferenceManagerLite.putStringPref(appearedKey, appeared.toList().takeLast(MAX_APPEARED).joinToString(","))
    }

    private companion object {
        const val ACTION_VIEW_TYPE = 1001
        const val MAX_APPEARED = 200
    }
}
