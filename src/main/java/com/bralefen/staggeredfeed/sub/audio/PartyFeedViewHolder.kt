/*
 * Renders one full-width party-room section in a feed: a title, a background image, a "more" link,
 * an optional tab row and a two-column grid of live feeds, with loading, empty and error
 * placeholders. When a fragment is given, the holder observes its view model. Party feed results
 * replace the grid, failures show the error view, and refreshes of the page list clear the
 * remembered rank. bindFeed restores the tab whose rank matches that remembered rank and shows the
 * bound item's own feeds. Clicking another tab asks the view model for feeds by rank, and the
 * answer arrives through the partyFeeds observer. Exposure of fully visible cells is reported
 * after the first real layout flagged by initialized, on scroll idle, and when setExposureEnabled
 * is called, but only while exposureEnabled is true.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.exposure
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PartyRoomFeed
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.CategoryTabLayout
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.setFullSpan
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * view is the section root searched for every child view; listener is handed to each grid cell;
 * with a null fragment no observers are registered and tabs other than index 0 cannot load.
 */
class PartyFeedViewHolder(
    private val view: ConstraintLayout,
    private val listener: LiveFeedViewHolder.Listener?,
    private val context: Context,
    val fragment: AudioChannelFragment?
) : AudioFeedViewHolder<PartyRoomFeed>(view, null) {
    /**
     * Set from outside and forwarded as first_source when the party room screen is opened.
     */
    var firstSource: String? = null
    /**
     * Built as roomTitle + "-" + tab name for the selected tab, for example "Rooms-Hot"; it is
     * given to the adapter as each cell's secondSource and passed to loadPartyFeeds.
     */
    var sourceKey: String? = null
    var roomTitle: String? = null
        private set
    var liveFeeds: ArrayList<LiveFeed>? = null
        private set
    /**
     * Rank of the last clicked tab other than index 0; bindFeed uses it to reselect that tab after
     * a rebind, and a refresh of the page list clears it.
     */
    var rankName: String? = null
    private var selectedTabIndex = 0
    /**
     * Stays false until setExposureEnabled(true); while false, reportVisibleExposure does nothing.
     */
    private var exposureEnabled = false
    /**
     * One-shot flag: the next completed layout that is not a pre-layout reports exposure and
     * clears it; tab switches set it again so new content is reported once laid out.
     */
    var initialized = true
    private var errorView: ViewError? = null
    private var emptyView: ViewEmpty? = null
    private var loadingView: ViewLoading? = null


    private var titleView: TextView? = null
    private var moreView: TextView? = null
    private var backgroundView: ImageView? = null
    private var tabLayout: CategoryTabLayout? = null
    private var recyclerView: RecyclerView? = null
    var layoutManager: GridLayoutManager? = null
        private set
    var adapter: MyAdapter? = null
        private set

    init {
        fragment?.run {
            // Observers are tied to the fragment's view lifecycle owner rather than to this
            // holder.
            viewModel?.partyFeeds?.observe(viewLifecycleOwner) { feeds ->
                showFeeds(feeds)
            }
        }

        fragment?.run {
            viewModel?.partyFailure?.observe(viewLifecycleOwner) { _ ->
                showErrorState()
            }
        }


        fragment?.run {
            viewModel?.getPageList()?.observe(viewLifecycleOwner) {
                // Only a REFRESH forgets the tab; other page list types keep the remembered rank.
                if (it.type == PageListType.REFRESH) {
                    rankName = null
                }
            }
        }

        fragment?.run {
            viewModel?.getPageFailure()?.observe(viewLifecycleOwner) {
                if (it.type == PageListType.REFRESH) {
                    rankName = null
                }
            }
        }

        errorView = view.findViewById(R.id.k)
        errorView?.setErrorText(StringUtilsLite.getString(com.bralefen.baseui.R.string.party_feed_load_failed))
        // The retry control is hidden, so the error state offers no retry from here.
        errorView?.retryView?.visibility = View.GONE

        emptyView = view.findViewById(R.id.j)
        loadingView = view.findViewById(R.id.v)

        // All three placeholders get the same fixed 240dp height so switching between them keeps
        // the section size.
        loadingView?.layoutParams?.height = DisplayUtils.dip2px(240f)
        emptyView?.layoutParams?.height = DisplayUtils.dip2px(240f)
        errorView?.layoutParams?.height = DisplayUtils.dip2px(240f)

        titleView = view.findViewById(com.bralefen.feeds.R.id.K2)
        moreView = view.findViewById(com.bralefen.feeds.R.id.J2)
        backgroundView = view.findViewById(com.bralefen.feeds.R.id.v1)
        tabLayout = view.findViewById(R.id.c)
        recyclerView = view.findViewById(R.id.I)



        recyclerView?.isFocusableInTouchMode = false

        // Two-span grid whose layout callback triggers the one-shot exposure report.
        layoutManager = object : GridLayoutManager(context, 2) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                if (initialized) {
                    // Positions in a pre-layout pass are not final, so only a real layout clears
                    // the flag.
                    if (!state.isPreLayout) {
                        initialized = false
                        reportVisibleExposure()
                    }

                }

            }
        }

        recyclerView?.layoutManager = layoutManager

        // Single-span cells in column 0 get a 3.5dp right offset and those in column 1 a 3.5dp
        // left offset, giving 7dp between columns, plus 7dp above each cell; full-span cells keep
        // a zero rect.
        val gap = DisplayUtils.dip2px(3.5f)
        val topGap = DisplayUtils.dip2px(7f)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val params = view.layoutParams as? GridLayoutManager.LayoutParams
                params?.let { p ->
                    if (p.spanSize == 1) {
                        when (p.spanIndex) {
                            0 -> outRect.set(0, topGap, gap, 0)
                            1 -> outRect.set(gap, topGap, 0, 0)
                        }
                    }
                }
            }
        })

        // One adapter lives for the holder's lifetime; each bind only swaps its contents through
        // replaceFeeds.
        adapter = MyAdapter(listener)
        recyclerView?.adapter = adapter

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reporting only when scrolling stops skips the positions passed during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleExposure()
                }
            }
        })

    }

    override fun bindFeed(item: PartyRoomFeed) {
        setFullSpan(view)

        roomTitle = item.partyRoomBean?.title

        val tabs = item.partyRoomBean?.tab
        val tabSize = tabs?.size ?: 0
        // With zero or one tab this whole block is skipped, so the title, background and more link
        // are not touched and only the grid is refreshed below.
        if (tabSize > 1) {
            selectedTabIndex = 0
            // Picks the first tab whose rank_name equals rankName, else index 0; with ranks
            // ["a","b","c"] and rankName "b" the result is 1, and a null rankName matches a tab
            // whose rank_name is null.
            for (index in 0 until tabSize) {
                if (rankName == tabs?.get(index)?.rank_name) {
                    selectedTabIndex = index
                    break
                }
            }

            titleView?.setText(item.partyRoomBean?.title)
            item.partyRoomBean?.bg?.let { url ->
                GlideImageLoader.getInstance().loadImage(
                    url,
                    backgroundView!!,
                    placeholderRes = com.qihoo.qchatkit.R.drawable.transparentdrawable1,
                    errorRes = com.qihoo.qchatkit.R.drawable.transparentdrawable1
                )
            }
            // Logged-in users open the party room screen with this section's rank_name; others are
            // sent to login when the context is an Activity.
            moreView?.setOnClickListener {
                if (UserUtilsLite.isUserLogin()) {
                    FinderEventsManager.reportEvent("partyroom_more")
                    ARouter.getInstance().build("/activity/partyroom")
                        .withString("key_rank_name", item.partyRoomBean?.rank_name)
                        .withString("first_source", firstSource)
                        .withString("second_source", "更多")
                        .navigation()
                } else {
                    (context as? Activity)?.let {
                        JumpActivityUtils.jumpToLogin(it)
                    }
                }
            }

            tabLayout?.apply {
                visibility = View.VISIBLE
                val inflater = LayoutInflater.from(context)
                // Builds each tab view; the selected one also sets sourceKey and the adapter
                // source, so cells bound by showFeeds at the end of bindFeed already carry it.
                populateTabs(tabSize) { index, parent ->
                    val selected = selectedTabIndex == index
                    (inflater.inflate(com.bralefen.baseui.R.layout.party_feed_tab, parent, false) as TextView).apply {
                        text = tabs?.get(index)?.name
                        this.isSelected = selected
                        if (selected) {
                            sourceKey = roomTitle + "-" + tabs?.get(index)?.name
                            adapter?.setSource(sourceKey)
                        }
                    }
                }
                selectTab(selectedTabIndex)

                setOnCategoryClickListener(object : CategoryTabLayout.OnCategoryClick {
                    override fun onCategoryClick(prevIndex: Int, newIndex: Int, clickedTab: View): Boolean {
                        // Clicking the already selected tab changes nothing and returns false.
                        if (prevIndex != newIndex) {
                            // Tab 0 shows the feeds kept from the bound item without a request and
                            // leaves rankName as it was.
                            if(newIndex == 0) {
                                initialized = true
                                sourceKey = roomTitle + "-" + tabs?.get(newIndex)?.name
                                adapter?.setSource(sourceKey)
                                showFeeds(liveFeeds)
                            } else {
                                tabs?.get(newIndex)?.let { tab ->
                                    sourceKey = roomTitle + "-" + tab.name
                                    // A tab without rank_name only changes sourceKey; no load
                                    // starts and the grid keeps its content.
                                    tab.rank_name?.let { rank ->
                                        rankName = rank
                                        showLoadingStateView()

                                        initialized = true
                                        fragment?.run {
                                            // The third argument is the number of feeds in the
                                            // bound item.
                                            viewModel?.loadPartyFeeds(rank, sourceKey, item.liveFeeds?.size ?: 0)
                                        }
                                    }

                                    adapter?.setSource(sourceKey)
                                }
                            }
                            return true
                        }
                        return false
                    }
                })
            }
        } else {
            tabLayout?.visibility = View.GONE
        }
        // Kept so that going back to tab 0 can show them again without a request.
        this.liveFeeds = item.liveFeeds as ArrayList<LiveFeed>?
        showFeeds(liveFeeds)
    }

    /**
     * position indexes the adapter's current list; a null position is ignored, and an item is
     * reported only when isAllowReport allows it.
     */
    fun reportExposure(position: Int?) {
        position?.let { pos ->
            adapter?.getFeeds()?.get(pos)?.let { item ->
                if (item.isAllowReport()) {
                    item.reportExposure()
                    item.exposure()
                }
            }
        }
    }

    /**
     * Turning reporting on immediately checks what is already on screen.
     */
    fun setExposureEnabled(value: Boolean) {
        exposureEnabled = value
        reportVisibleExposure()
    }

    class MyAdapter(private val listener: LiveFeedViewHolder.Listener?): RecyclerView.Adapter<LiveFeedViewHolder>() {
        private var feeds = ArrayList<LiveFeed>()
        /**
         * The manager is fetched by tag and enabled once; each cell's tjdot is passed to it on
         * attach and detach.
         */
        private val statisticManager: DisplayStatisticManager = DisplayStatisticRouter.getManager("tag_花椒台_new").apply { setEnabled(true) }
        private var source: String? = ""

        fun getFeeds(): ArrayList<LiveFeed> {
            return feeds
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveFeedViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(LiveFeedViewHolder.layoutRes, parent, false) as ConstraintLayout
            return LiveFeedViewHolder(itemView, listener)
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list do not reach the grid; null leaves it empty.
         */
        fun replaceFeeds(feeds: ArrayList<LiveFeed>?) {
            this.feeds.clear()
            if (feeds != null) {
                this.feeds.addAll(feeds)
            }
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: LiveFeedViewHolder, position: Int) {
            // The source is set before bindFeed so the cell has it while binding.
            holder.secondSource = source
            feeds[position].run {
                holder.bindFeed(this)
            }
        }

        override fun getItemCount() = feeds.size

        override fun onViewAttachedToWindow(holder: LiveFeedViewHolder) {
            super.onViewAttachedToWindow(holder)
            // Cells with no bound feed or no tjdot are not tracked.
            holder.feed?.tjdot?.let {
                statisticManager.onItemAttached(it)
            }
        }

        override fun onViewDetachedFromWindow(holder: LiveFeedViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.feed?.tjdot?.let {
                statisticManager.onItemDetached(it)
            }
        }

        fun setSource(key: String?) {
            source = key
        }
    }

    companion object {
        private val itemLayoutRes = R.layout.party_feed_view

        fun getItemLayout(): Int {
            return itemLayoutRes
        }
    }

    /**
     * Only completely visible positions count; if none are, both calls give NO_POSITION, so the
     * range is -1..-1, which has no view, and a missing layout manager gives an empty range.
     */
    private fun getVisibleRange(): IntRange {
        var range = IntRange.EMPTY
        layoutManager?.let {
            val first = it.findFirstCompletelyVisibleItemPosition()
            val last = it.findLastCompletelyVisibleItemPosition()
            range = first..last
        }
        return range
    }

    // Reports items whose visible part ends within the screen height
    private fun reportVisibleExposure() {
        if (exposureEnabled) {
            // Launched on the main dispatcher, so the check runs in a later main-thread pass
            // rather than inside the layout or scroll callback.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val range = getVisibleRange()
                    val maxHeight = DisplayUtils.getScreenHeight()
                    for (pos in range) {
                        layoutManager?.findViewByPosition(pos)?.let { view ->
                            val rect = Rect()
                            // The rect is in the cell's own coordinates; a fully visible 300px
                            // cell gives bottom 300, which passes on a 2000px screen.
                            view.getLocalVisibleRect(rect)
                            if (rect.bottom <= maxHeight) {
                                reportExposure(pos)
                            }
                        }
                    }
                } catch (err: Exception) {
                    Log.w("PartyFeedViewHolder", "reportVisibleExposure failed", err)
                }
            }
        }
    }

    /**
     * This and the three state methods below each make exactly one of grid, error, loading and
     * empty views visible and hide the other three.
     */
    private fun showEmptyState() {
        recyclerView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    private fun showErrorState() {
        loadingView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    /**
     * A non-empty list shows the grid with those items; null or empty shows the empty view and
     * leaves the adapter's previous items in place.
     */
    private fun showFeeds(feeds: ArrayList<LiveFeed>?) {
        if ((feeds?.size ?: 0) > 0) {
            showContentState()
            adapter?.replaceFeeds(feeds)
        } else {
            showEmptyState()
        }
    }

    private fun showContentState() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    private fun showLoadingStateView() {
        recyclerView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }
}
