/*
 * Shows a two-column staggered grid of feed items and reports exposure for fully visible LiveFeed
 * items. A report pass runs after the first completed layout following a refresh, whenever
 * scrolling settles, and when the fragment becomes visible again. The exposureEnabled flag gates
 * every pass, and the hide, selection and user-visibility callbacks turn it on and off. onCreate
 * copies the arguments into the view model's listParams and builds the FeedCategory that tile
 * clicks pass on. needsRefresh links the two halves: REFRESH page-list events set it, and the
 * layout manager clears it when it reports.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.bean.exposure
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.grpc.BehaviorHelper
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.staggeredfeed.BaseStaggeredFragment
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.GetStaggeredLivesUseCaseParams
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PalRoomListFragment: MvvmRlwFragment<BaseFeed, PalRoomListAdapter, StaggeredGridLayoutManager, PalRoomListViewModel>(),
    BaseStaggeredFragment, TabFragListener {
    /**
     * Assigned in onCreate; a click handled before that would throw, since lateinit has no
     * default.
     */
    private lateinit var category: FeedCategory
    private var listType: String = ""
    private var firstSource: String? = ""

    private var pageTag: String? = ""

    private var plugins: List<StaggeredFeedPlugin> = emptyList()

    private var showConfig = ShowConfig.DEFAULE_SHOWCONFIG

    private var appBarOffsetAware: AppBarOffsetAware? = null

    /**
     * Checked at the start of reportVisibleExposure; false while the fragment is hidden or not
     * visible to the user.
     */
    private var exposureEnabled = true

    companion object {
        @JvmStatic
        fun newInstance(rank_name: String, type: String, firstSource: String?, secondSource: String?): PalRoomListFragment  {
            val fragment = PalRoomListFragment()
            val args = Bundle()
            args.putString("key_rank_name", rank_name)
            args.putString("key_type", type)
            args.putString("first_source", firstSource)
            args.putString("second_source", secondSource)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Starts true so the first completed layout reports; each REFRESH page list sets it again.
     */
    private var needsRefresh = true
    /**
     * Stays -1 within this class and is passed unchanged to openFeed.
     */
    private var exposureIndex = -1

    /**
     * Only completely visible items count. The smallest first position gives the start and the
     * largest last position gives the end, so spans [3, 4] to [7, 8] give 3..8. Empty arrays fall
     * back to 0, and a -1 bound is rejected later by reportItemExposure.
     */
    private fun findVisibleRange(): IntRange {
        return getLayoutManager()?.run {
            (findFirstCompletelyVisibleItemPositions(null).minOrNull() ?: 0) ..
                (findLastCompletelyVisibleItemPositions(null).maxOrNull() ?: 0)
        } ?: IntRange.EMPTY
    }

    // 批量上报可视范围内的曝光（可独立调用）
    private fun reportVisibleExposure() {
        if (!exposureEnabled) return
        // Posts the pass to the main thread, where the layout manager and RecyclerView may be
        // touched; the pass then reads positions from the layout that exists when it runs.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Layout positions are mapped to adapter positions through the holder; a missing
                // holder gives null, which reportItemExposure ignores.
                findVisibleRange().forEach { position ->
                    val holder = getListWrapper()?.getRecyclerView()?.findViewHolderForLayoutPosition(position)
                    reportItemExposure(holder?.adapterPosition)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun createViewModel(): PalRoomListViewModel {
        return ViewModelProviders.of(this)[PalRoomListViewModel::class.java]
    }

    fun pauseExposure(from: String) {
        exposureEnabled = false
    }

    fun resumeExposure(from: String) {
        exposureEnabled = true
        // While the fragment is not visible, only the flag changes; the next visibility change
        // triggers the report.
        if (isFragmentVisible) reportVisibleExposure()
    }

    private val gridListener = object : PalRoomGridViewHolder.Listener {
        // Opens the feed with every LiveFeed currently held by the view model, the clicked item
        // and the list's name and type.
        override fun onItemClicked(v: View, position: Int, audio: LiveFeed) {
            getViewModel().run {
                GetStaggeredLivesUseCaseParams(
                    params = GetLiveParams(
                        listParams.name, lastOffset ?: "",
                        name_source = category.name_source,
                    ),
                    plugins = listOf(),
                )
            }.also {
                InjectHelper.listenerFactory?.createListener(v.context)?.openFeed(
                    firstSource ?: "",
                    category,
                    0,
                    getViewModel().getItems().filterIsInstance<LiveFeed>(),
                    audio,
                    getViewModel().listParams.name,
                    listType,
                    exposureIndex,
                    v.context
                )
            }
        }
    }

    // 滚动监听：空闲时批量上报
    private val exposureScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Reporting only on idle avoids a pass for every scroll frame; one pass covers
            // whatever has settled on screen.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportVisibleExposure()
            }
        }
    }

    override fun createAdapter(): PalRoomListAdapter {
        return PalRoomListAdapter(
            gridListener,
            getListWrapper(),
            requireContext()
        )
    }

    private val horizontalSpacing: Int = DisplayUtils.dip2px(4.5f)

    fun getHorizontalSpacing(): Int {
        return horizontalSpacing
    }
    private val verticalSpacing: Int = DisplayUtils.dip2px(4.5f)

    fun getVerticalSpacing() = verticalSpacing

    override fun createLayoutManager(): StaggeredGridLayoutManager {
         // Two vertical columns; onLayoutCompleted is overridden so exposure is reported once the
         // grid has real positions after a refresh.
         return object : StaggeredGridLayoutManager(2, RecyclerView.VERTICAL) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // Pre-layout passes are skipped because their positions are provisional; clearing
                // the flag first limits this to one report per refresh.
                if (needsRefresh && !state.isPreLayout) {
                    needsRefresh = false
                    reportVisibleExposure()
                }
            }
        }
    }

    override fun reload() {
        if (isAdded) {
            // Scrolls to the top before refreshing, so the reloaded list starts from its first
            // item; does nothing when the fragment is not added.
            getLayoutManager().scrollToPositionWithOffset(0, 0)
            getListWrapper().refresh()
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        super.setupRecyclerView(recyclerView)
        // Added after the base setup so exposure runs alongside whatever listeners the base class
        // installs.
        recyclerView.addOnScrollListener(exposureScrollListener)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val lp = view.layoutParams
                if (lp is StaggeredGridLayoutManager.LayoutParams) {
                    // The left column has no left inset and the right column no right inset, so
                    // the gap between columns is twice horizontalSpacing. Top and bottom each get
                    // half of verticalSpacing: 9px would give 4 each, so rows sit 8px apart. Any
                    // other spanIndex, such as -1 when none is assigned, leaves the offsets
                    // untouched.
                    when (lp.spanIndex) {
                        0 -> {
                            outRect[0, verticalSpacing / 2, horizontalSpacing] = verticalSpacing / 2
                        }
                        1 -> {
                            outRect[horizontalSpacing, verticalSpacing / 2, 0] = verticalSpacing / 2
                        }
                    }
                }
            }
        }
    }

    fun reportItemExposure(position: Int?) {
        // Rejects null, -1 and any position beyond the current items, because items can change
        // before the queued pass reaches them.
        if (position != null && position >= 0 && position < getAdapter().getItems().size) {
            when (val item = getAdapter().getItems()[position]) {
                is LiveFeed -> {
                    // Both reportExposure and exposure() run, and only for items that allow
                    // reporting.
                    if (item.isAllowReport()) {
                        item.reportExposure()
                        item.exposure()
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     * Reselecting the tab scrolls to the top and refreshes through reload.
     */
    override fun onTabReselected(isPhysical: Boolean) {
        reload()
    }

    /**
     * Read by resumeExposure and onResume; set by onFragmentSelected and by being unhidden.
     */
    private var isFragmentVisible = false

    var secondSource: String? = null
        private set

    private var liveReportEnabled = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key yields an empty string, and copy replaces only that field of
            // listParams.
            it.getString("key_rank_name", "").also { getViewModel().listParams = getViewModel().listParams.copy(name = it) }
            it.getString("key_type", "").also { getViewModel().listParams = getViewModel().listParams.copy(feed_type = it) }
            firstSource = it.getString("first_source")
            secondSource = it.getString("second_source")
        }
        // Built after both listParams fields are set, so the category carries the list's name and
        // feed type.
        category = FeedCategory("", getViewModel().listParams.name, "", "", getViewModel().listParams.feed_type)
        // Null unless the grandparent fragment implements AppBarOffsetAware.
        appBarOffsetAware = parentFragment?.parentFragment as? AppBarOffsetAware

        getViewModel().tagId = firstSource
        getViewModel().referer = secondSource


        // Observed with this fragment as lifecycle owner; only REFRESH pages re-arm the
        // first-layout report.
        getViewModel().getPageList().observe(this, Observer<PageList<BaseFeed>> {
            if (it.type == PageListType.REFRESH) {
                needsRefresh = true
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pal_room_list, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Exposure is paused before the flag is cleared; when unhiding, the flag is set first
        // because resumeExposure reports only while isFragmentVisible is true.
        if (hidden) {
            pauseExposure("onHiddenChanged")
            isFragmentVisible = false
        } else {
            isFragmentVisible = true
            resumeExposure("onHiddenChanged")
        }
    }
    override fun onPause() {
        super.onPause()
        getViewModel().listParams.name.let {
            // Signals leaving the page, keyed by the list name.
            BehaviorHelper.exitPage(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reports again on resume only if the fragment was already marked visible.
        if (isFragmentVisible) {
            resumeExposure("onResume")
        }

        getViewModel().listParams.name
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getListWrapper().getContentView()?.run {
            // Clears the content view's background.
            background = null
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the hidden case is handled here; becoming visible relies on onFragmentSelected.
        if (!isVisibleToUser) {
            pauseExposure("setUserVisibleHint")
            isFragmentVisible = false
        }
    }

    override fun onFragmentSelected() {
        // Set before resumeExposure so its visibility check lets the report run.
        isFragmentVisible = true

        resumeExposure("onFragSelected")
    }

}
