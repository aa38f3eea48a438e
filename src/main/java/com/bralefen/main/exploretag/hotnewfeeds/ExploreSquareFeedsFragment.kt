/*
 * Shows one scene of a shared HomeSquareViewModel as a two-column staggered feed and keeps the
 * list in step with the view model's state. The view model comes from the nearest HomeSquareOwner
 * parent fragment or from the activity. Its viewState is collected while the view is started, and
 * also re-rendered on attach; render compares each scene's revision counters with the values it
 * last saw to choose between a full refresh, an appended page, or a full list replacement.
 * Scroll-to-top requests work as a small state machine. scheduleScroll and scheduleRestore post
 * doScroll to the next animation frame, doScroll jumps to position 0 and asks for a layout, and
 * the layout-manager hooks record which revisions were laid out. The pre-draw listener then calls
 * tryScrollToRequest, which acknowledges the request only once the list is really at its top.
 * onDestroyView unregisters the listeners it added and resets the counters, so the next view's
 * first render counts as a first render.
 */
package com.bralefen.main.exploretag.hotnewfeeds

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.TextFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.dynamic.NewDynamicDetailActivity
import com.bralefen.detail.watch.toDynamicWatch
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.video.VideoAutoPlayController
import com.bralefen.finder.event.FinderEvents
import com.bralefen.home.channels.hot.DynamicFeedParams
import com.bralefen.main.TabFragListener
import com.bralefen.main.exploretag.BaseExploreFragment
import com.bralefen.main.exploretag.feeds.container.HomeSquareOwner
import com.bralefen.main.exploretag.feeds.container.HomeSquareViewModel
import com.bralefen.main.exploretag.feeds.container.HomeSquareViewState
import com.bralefen.main.exploretag.feeds.container.SquareFeedPage
import com.bralefen.main.exploretag.feeds.container.SquareRefreshPresentation
import com.bralefen.main.exploretag.feeds.container.SquareScrollPhase
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.LinearFeedListenerImpl
import com.bralefen.main.feed.linear.RecommendFollowView
import com.bralefen.main.focus.NewDynamicItemDecoration
import com.bralefen.main.home.view.VideoDeletePopupMenu
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.widget.FeedActivityListener
import kotlinx.coroutines.launch

class ExploreSquareFeedsFragment : BaseExploreFragment(), TabFragListener,
    VideoDeletePopupMenu.DeleteVideoListener, View.OnClickListener {
    private val tag = ExploreSquareFeedsFragment::class.java.simpleName
    /**
     * Read lazily from arguments on first use; a null or missing value falls back in getTitle.
     */
    private val titleText by lazy(::readTitleArg)
    /**
     * Scene key used for every per-scene lookup in the view model; defaults to "hot" when the
     * argument is absent.
     */
    private val scene by lazy(::readSceneArg)
    /**
     * Resolved on first access, so a HomeSquareOwner must already be reachable in the parent chain
     * or activity by then.
     */
    private val viewModel by lazy(::createViewModel)
    /**
     * Set whenever a scroll pass is scheduled and cleared only when doScroll runs it;
     * tryScrollToRequest will not acknowledge while it is set.
     */
    private var layoutPending = false
    /**
     * Tells the next doScroll to jump to the top instead of only requesting a layout.
     */
    private var scrollRequested = false
    /**
     * Data revision that the last completed non-pre-layout pass actually laid out; -1 means none
     * since the view or account was reset.
     */
    private var layoutRevision = -1L
    /**
     * Copy of lastRevision taken at the start of a layout pass and published into layoutRevision
     * when that pass completes.
     */
    private var savedRevision = -1L
    /**
     * Scroll request id that was active when the last completed layout pass started; null when
     * none.
     */
    private var loadedRevision: Long? = null
    /**
     * Copy of scrollRequestRevision taken at layout start, published into loadedRevision on
     * completion.
     */
    private var pendingRevision: Long? = null
    /**
     * Scene revision last rendered; -1 makes the next render treat its data as a first render.
     */
    private var lastRevision = -1L
    /**
     * headAttemptRevision seen at the last render; a different value means a first-page load was
     * attempted since then.
     */
    private var lastAccountRevision = -1L
    /**
     * headRevision seen at the last render; used with lastAccountRevision to tell a head reload
     * that produced new data from one that did not.
     */
    private var lastPhase = -1L
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    private var attachStateListener: View.OnAttachStateChangeListener? = null
    private var adapterObserver: RecyclerView.AdapterDataObserver? = null
    /**
     * A single instance, so removeCallbacks can cancel an already-posted pass.
     */
    private val scrollRunnable = Runnable(::doScroll)
    /**
     * Consumed by the first completed layout after a data change; later data changes instead call
     * reportStatisticClear.
     */
    var allowAutoRefresh: Boolean = true
    /**
     * Remembers that onFragSelected ran before the adapter existed, so bindViews can replay
     * reportPageHide.
     */
    private var pendingSelect: Boolean = false
    private var liteHook: ExploreHotnewfeedsFragmentLiteHook? = null
    private var fragmentVisible: Boolean = false
    private var selected: Boolean = false
    private var rootView: View? = null
    private var listWrapper: RecyclerListViewWrapper<FocusData, FocusData>? = null
    private var feedAdapter: ExploreHotnewfeedsAdapter? = null
    private var category: TitleCategoryBean? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic? =
        null
    private var activityListener: FeedActivityListener? = null
    /**
     * Set by the adapter observer on a full data change and cleared by the next completed
     * non-pre-layout pass.
     */
    var hasPendingUpdate: Boolean = false
    /**
     * Page as of the last render, kept to detect whether a new page only appends to it.
     */
    private var squarePage: SquareFeedPage? = null
    /**
     * Id of the last scroll request that finished or was dropped; reset to 0 with the view or
     * account.
     */
    private var scrollRevision: Long = 0L
    /**
     * Account the list was last rendered for; when it changes, render discards all list and scroll
     * state.
     */
    private var lastAccountId: String? = null
    /**
     * Id of the scroll-to-top request this fragment is working on; non-null means a request is in
     * flight.
     */
    private var scrollRequestRevision: Long? = null
    /**
     * Account that owned the active request; doScroll drops the request if the current account
     * differs.
     */
    private var scrollAccountId: String? = null
    /**
     * Account at the time a plain scroll pass was scheduled; doScroll skips the pass if it has
     * changed since.
     */
    private var restoreAccountId: String? = null
    /**
     * True while scrollRunnable is posted, which keeps scheduleScroll from posting it twice.
     */
    private var scrollPending: Boolean = false
    companion object {
        /**
         * Default titles and rank names; getTitle falls back to hotTitle, and the click handlers
         * compare the category's rank_name with hotRankName to pick the exposure source.
         */
        var hotTitle = "热门动态"
            get() = field
            private set
        var focusTitle = "关注动态"
            get() = field
            private set
        @JvmField
        var hotRankName = "hotnewfeeds"
        var focusRankName = "focusfeeds"
            get() = field
            private set
        /**
         * Key handed to the adapter as its state identifier for this list.
         */
        private const val focusSquareKey = "focus_square"

        /**
         * Attaches the bundle as-is. A null bundle leaves arguments unset, so the title falls back
         * to hotTitle, the scene to "hot", and the category stays null.
         */
        fun newInstance(argus: Bundle?, tagPosition: Int): ExploreSquareFeedsFragment {
            val fragment = ExploreSquareFeedsFragment()
            if (argus != null) {
                fragment.arguments = argus
            }
            return fragment
        }

        /**
         * Packs the category and strings under the keys that onCreate, readTitleArg and
         * readSceneArg read back.
         */
        fun newInstanceWithCategory(
            name: String?,
            rankName: String?,
            title: String?,
            scene: String?
        ): ExploreSquareFeedsFragment {
            val category = TitleCategoryBean()
            category.name = name
            category.rank_name = rankName
            val arguments = Bundle()
            arguments.putParcelable("category", category)
            arguments.putString("param_title", title)
            arguments.putString("param_scene", scene)
            return newInstance(arguments, 0)
        }
    }

    /**
     * Empty titles count as missing, so both null and "" produce hotTitle.
     */
    override fun getTitle(): String {
        return titleText?.takeIf { it.isNotEmpty() } ?: hotTitle
    }

    private fun isRefreshDisabled(): Boolean {
        return false
    }

    /**
     * A tab re-tap always triggers a silent refresh through the view model, whatever isPhysical
     * is.
     */
    override fun onTabRefresh(isPhysical: Boolean) {
        viewModel.refresh(SquareRefreshPresentation.SILENT)
    }

    /**
     * If no adapter exists yet, pendingSelect delays the page report until bindViews creates one;
     * after that the fragment marks itself selected and visible.
     */
    override fun onFragSelected() {
        super.onFragSelected()
        val adapter = feedAdapter
        if (adapter != null) {
            adapter.reportPageHide()
        } else {
            pendingSelect = true
        }
        resumeAdapter("onFragSelected")
        fragmentVisible = true
    }

    /**
     * selected is kept in a field so an adapter built later in bindViews starts with the current
     * value.
     */
    private fun pauseAdapter(from: String) {
        selected = false
        feedAdapter?.setShowRecommendFollow(selected)
    }

    /**
     * Besides showing the recommend-follow row, this schedules a scroll pass and records exposure
     * for the items on screen now.
     */
    private fun resumeAdapter(from: String) {
        selected = true
        scheduleScroll()
        feedAdapter?.setShowRecommendFollow(selected)
        notifyItemsInRange()
    }

    /**
     * Saves the layout manager state per scene before the references are nulled, so the next
     * view's first render can restore it. It then unregisters the observer and the listeners and
     * resets all revision counters.
     */
    override fun onDestroyView() {
        viewModel.saveScrollPosition(scene, layoutManager?.onSaveInstanceState())
        viewModel.clearSceneFlag(scene)
        adapterObserver?.let { feedAdapter?.unregisterAdapterDataObserver(it) }
        adapterObserver = null
        val listener = preDrawListener
        if (listener != null) {
            // A ViewTreeObserver that is no longer alive throws when used, so removal is attempted
            // only on a live one.
            view?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnPreDrawListener(listener)
        }
        preDrawListener = null
        attachStateListener?.let { recyclerView?.removeOnAttachStateChangeListener(it) }
        attachStateListener = null
        layoutPending = false
        scrollRequested = false
        layoutRevision = -1
        loadedRevision = null
        resetScrollState()
        // Runs while recyclerView is still set and before the adapter is detached from it.
        feedAdapter?.reportDisplay(getReportSource(), recyclerView)
        recyclerView?.clearOnScrollListeners()
        recyclerView?.setRecyclerListener(null)
        recyclerView?.adapter = null
        listWrapper?.setListener(null)
        listWrapper?.getSwipeLayout()?.setOnRefreshListener(null)
        listWrapper?.getSwipeLayout()?.Y(null)
        listWrapper = null
        recyclerView = null
        layoutManager = null
        feedAdapter = null
        activityListener = null
        rootView = null
        liteHook = null
        squarePage = null
        lastRevision = -1
        lastAccountRevision = -1
        lastPhase = -1
        scrollRevision = 0
        lastAccountId = null
        super.onDestroyView()
    }

    /**
     * Without arguments the category stays null: rank checks then pick the focus exposure source,
     * and the adapter receives an empty rank name.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments
        if (arg != null) {
            category = arg.getParcelable("category")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.w6, container, false)
    }

    /**
     * Voice-feed clicks are forwarded only when the host activity implements FeedActivityListener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        if (activity is FeedActivityListener) {
            activityListener = activity
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * bindViews must run first, because the attach listener is added to the RecyclerView it
     * creates. The pre-draw listener calls tryScrollToRequest on every frame. The attach listener
     * re-renders because render ignores any state that arrives while the views are detached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        val listener = ViewTreeObserver.OnPreDrawListener(::onPreDrawScroll)
        view.viewTreeObserver.addOnPreDrawListener(listener)
        preDrawListener = listener
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                render(viewModel.viewState.value)
                // A request in flight, or a jump that was already asked for, goes back through
                // scheduleRestore so the jump is kept; otherwise only a layout pass is scheduled.
                if (scrollRequestRevision != null || scrollRequested) {
                    scheduleRestore()
                } else {
                    scheduleScroll()
                }
            }

            // Cancels a posted pass and clears the account guard; pending request ids stay so the
            // next attach can resume them.
            override fun onViewDetachedFromWindow(v: View) {
                recyclerView?.removeCallbacks(scrollRunnable)
                scrollPending = false
                restoreAccountId = null
            }
        }
        recyclerView?.addOnAttachStateChangeListener(attachListener)

        attachStateListener = attachListener
        // Collection is cancelled when the view stops and restarts when it is started again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.viewState.collect(::render)
            }
        }
    }

    private fun bindViews(view: View) {
        listWrapper = view.findViewById(R.id.CN)
        // Pull-to-refresh is kept off; refreshes come from tab re-taps, empty and error views, and
        // the refresh listener.
        listWrapper?.getSwipeLayout()?.Y { isRefreshDisabled() }
        listWrapper?.getSwipeLayout()?.setRefreshEnabled(false)
        listWrapper?.setListener(object : RecyclerListViewWrapper.Listener {
            override fun onEmptyViewJumpClick(view: View) {
                viewModel.refresh(SquareRefreshPresentation.SILENT)
            }

            // A retry first tries to start the scene's load; only when startSceneLoad returns
            // false does it fall back to a silent refresh.
            override fun onErrorViewRefreshClick(view: View) {
                if (!viewModel.startSceneLoad(scene)) {
                    viewModel.refresh(SquareRefreshPresentation.SILENT)
                }
            }
        })
        // Two spans, vertical staggered layout.
        layoutManager = object : RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(listWrapper, 2, RecyclerView.VERTICAL) {
            // Non-pre-layout passes snapshot the data revision and the request id at their start,
            // so onLayoutCompleted publishes what this pass actually laid out and not data that
            // arrived during it.
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                if (!state.isPreLayout) {
                    savedRevision = lastRevision
                    pendingRevision = scrollRequestRevision
                }
                super.onLayoutChildren(recycler, state)
            }
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // The scene flag stores whether the list can scroll up; it is refreshed after
                // every layout and every scroll.
                viewModel.setSceneFlag(scene, recyclerView?.canScrollVertically(-1) == true)
                if (!state.isPreLayout) {
                    layoutRevision = savedRevision
                    loadedRevision = pendingRevision
                }
                // Only the first real layout after a full data change is handled here: the first
                // time it consumes allowAutoRefresh, and later times it clears statistics.
                if (hasPendingUpdate && !state.isPreLayout) {
                    if (allowAutoRefresh) {
                        allowAutoRefresh = false
                    } else {
                        feedAdapter?.reportStatisticClear()
                    }
                    hasPendingUpdate = false
                }
            }
            // Returning true for recommendation rows stops RecyclerView from scrolling to bring
            // those children into view when they take focus.
            override fun onRequestChildFocus(parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?): Boolean {
                if (child is RecommendFollowView || child is RecommendProomView) {
                    return true
                }
                return super.onRequestChildFocus(parent, state, child, focused)
            }
        }

        // One state manager is shared by the adapter and the recycle callback.
        val manager = LinearFeedStateManager()
        listWrapper?.getSwipeLayout()?.setBackgroundColor(Color.TRANSPARENT)
        recyclerView = listWrapper?.getRecyclerView()
        val controller = VideoAutoPlayController()
        controller.setOnAutoPlayListener(::onAutoPlayTick)
        recyclerView?.addOnScrollListener(controller)
        recyclerView?.setRecyclerListener { holder -> recycleHolder(manager, holder) }
        val decoration = NewDynamicItemDecoration()
        val feedListener = object : LinearFeedListenerImpl(category?.rank_name, "HOT_DYNAMIC", "hot_trends") {
            private fun toastIfEmpty(lists: List<WatchItem>) {
                if (lists.isEmpty()) {
                    ToastUtils.show("动态详情不见了")
                }
            }

            override fun onFeedClick(focusFeed: BaseFocusFeed, v: View): Boolean {
                // The exposure source is popular when the category's rank name equals hotRankName
                // and focus otherwise; the other click handlers repeat this rule.
                focusFeed.fromPage = if (category?.rank_name == hotRankName) {
                    FinderEvents.DynamicExposureFrom.squarePopular
                } else {
                    FinderEvents.DynamicExposureFrom.squareFocus
                }
                val performClick = super.onFeedClick(focusFeed, v)
                val realFeed = focusFeed.getRealFeed()

                // Only voice feeds go on to the activity listener, and only when the base handler
                // reports that it handled the click.
                if ((realFeed is VoiceFeed) == false) {

                    return performClick
                }
                if (performClick) {
                    activityListener?.onVoiceFeedClick(focusFeed)
                }
                return performClick
            }

            override fun onAuthorClick(focusFeed: BaseFocusFeed, authorsBean: AuchorBean, v: View) {
                // Falls through to the default unless the clicked author is the feed's own author
                // and living is non-zero. In that case video, image, vote and text feeds open the
                // live room, passing living as a string.
                if (authorsBean != focusFeed.author || focusFeed.author.living == 0L) {
                    super.onAuthorClick(focusFeed, authorsBean, v)
                } else {
                    if (focusFeed is VideoFeed || focusFeed is ImageFeed || focusFeed is VoteFeed || focusFeed is TextFeed) {
                        ActivityJumpCenter.jumpToWatchLive(if (category?.rank_name == hotRankName) {
                            FinderEvents.DynamicExposureFrom.squarePopular
                        } else {
                            FinderEvents.DynamicExposureFrom.squareFocus
                        }, "动态", v.context, focusFeed.author.uid, focusFeed.author.living.toString(), "HOT_DYNAMIC", focusFeed.relateid)
                    } else {
                        super.onAuthorClick(focusFeed, authorsBean, v)
                    }
                }
            }

            override fun onVideoClick(focusFeed: BaseFocusFeed, v: View, seek: Int) {
                // The detail page gets every feed in the adapter, so the user can swipe past the
                // clicked one.
                val lists = feedAdapter?.focusFeeds?.map { it.toDynamicWatch() } ?: emptyList()
                tag.toString() + "onVideoClick lists:" + lists
                toastIfEmpty(lists)
                // Matches by relateid; the result is -1 when the clicked feed is not in the list,
                // for example when the list is empty.
                val index = lists.indexOfFirst { it.relateId == focusFeed.relateid }
                // Passes the scene's paging offset and more flag, along with the ids already
                // shown, so the detail page can keep loading from the same place.
                val page = viewModel.viewState.value.sceneState(scene).page
                NewDynamicDetailActivity.start(
                    requireContext(),
                    "new_sub_focus",
                    if (category?.rank_name == hotRankName) {
                        FinderEvents.DynamicExposureFrom.squarePopular
                    } else {
                        FinderEvents.DynamicExposureFrom.squareFocus
                    },
                    lists,
                    index,
                    DynamicFeedParams(offset = page?.offset, more = page?.more, scene = scene, currentFeeds = feedAdapter?.feeds?.map { it.relateid })
                )
            }

            // Works the same way as onVideoClick, but returns true so the click counts as handled.
            override fun onContentClick(focusFeed: BaseFocusFeed, v: View): Boolean {
                val lists = feedAdapter?.focusFeeds?.map { it.toDynamicWatch() } ?: emptyList()
                tag.toString() + "onVideoClick lists:" + lists
                toastIfEmpty(lists)
                val index = lists.indexOfFirst { it.relateId == focusFeed.relateid }
                val page = viewModel.viewState.value.sceneState(scene).page
                NewDynamicDetailActivity.start(
                    requireContext(),
                    "new_sub_focus",
                    if (category?.rank_name == hotRankName) {
                        FinderEvents.DynamicExposureFrom.squarePopular
                    } else {
                        FinderEvents.DynamicExposureFrom.squareFocus
                    },
                    lists,
                    index, DynamicFeedParams(offset = page?.offset, more = page?.more, scene = scene, currentFeeds = feedAdapter?.feeds?.map { it.relateid })
                )
                return true
            }
        }
        // Footer clicks come back through onLoadMoreClick.
        val adapter = ExploreHotnewfeedsAdapter(::onLoadMoreClick, requireActivity(), feedListener, manager, focusSquareKey, category?.rank_name ?: "", ActionFeedListenerImpl)
        feedAdapter = adapter
        adapter.setShowRecommendFollow(selected)
        feedAdapter?.setFooterText(StringUtils.getString(R.string.t2))
        // Reacts only to full data-set changes, not range notifications: it schedules a pass,
        // marks an update, and asks for a jump when a request is in flight.
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                scheduleScroll()
                hasPendingUpdate = true
                if (scrollRequestRevision != null) {
                    scheduleRestore()
                }
            }
        }
        feedAdapter?.registerAdapterDataObserver(observer)
        adapterObserver = observer
        // Replays a selection that happened before the adapter existed.
        if (pendingSelect) {
            feedAdapter?.reportPageHide()
        }
        listWrapper?.getRecyclerView()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Exposure is recorded only once the list comes to rest.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        notifyItemsInRange()
                        setShowBig(true)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        setShowBig(false)
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                viewModel.setSceneFlag(scene, recyclerView.canScrollVertically(-1))
            }
        })
        listWrapper?.getRecyclerView()?.setRecyclerListener { holder: RecyclerView.ViewHolder ->
            onHolderRecycled(controller, manager, holder)
        }
        val refreshListener = object : RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {
            override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>, isAuto: Boolean) {
                viewModel.refresh(SquareRefreshPresentation.SILENT)
            }

            // When the view model does not start a load, the wrapper gets an answer at once so its
            // footer does not wait forever. hasMore needs page.more and neither refreshing nor
            // initial loading; for example, with more=true and refreshing=true it reports false.
            override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
                if (!viewModel.loadMore(scene)) {
                    val square = viewModel.viewState.value.sceneState(scene)
                    val page = square.page
                    callback.onLoadMoreResult(null, !square.pageFailed, page != null && page.more && !viewModel.viewState.value.refreshing && !square.initialLoading)
                }
            }
        }
        // Runs after the layout manager and adapter fields are assigned, because both are passed
        // in here.
        listWrapper?.setup(layoutManager, feedAdapter, refreshListener, decoration)

        liteHook = ExploreHotnewfeedsFragmentLiteHook().also {
            it.attach(view, activity)
        }
    }



    /**
     * notifyDataSetChanged fires the observer's onChanged, so every resume also schedules a layout
     * pass and sets hasPendingUpdate.
     */
    override fun onResume() {
        super.onResume()
        feedAdapter?.apply {
            loadAppearedFeedIds()
            notifyDataSetChanged()
        }
        onFragSelected()
    }

    /**
     * Scroll position is saved on every pause as well as in onDestroyView.
     */
    override fun onPause() {
        super.onPause()
        feedAdapter?.saveAppearedFeedIds()
        viewModel.saveScrollPosition(scene, layoutManager?.onSaveInstanceState())
        pauseAdapter("onPause")
    }

    /**
     * Only the hide direction is handled here; becoming visible goes through onResume and
     * onHiddenChanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity == null) {
            return
        }
        if (!isVisibleToUser) {
            pauseAdapter("setUserVisibleHint")
            fragmentVisible = false
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pauseAdapter("onHiddenChanged")
            fragmentVisible = false
        } else {
            fragmentVisible = true
            resumeAdapter("onHiddenChanged")
        }
    }

    private fun onAutoPlayTick() {
    }

    private fun recycleHolder(manager: LinearFeedStateManager, holder: RecyclerView.ViewHolder) {
        manager.onViewRecycled(holder)
    }

    override fun onDeleteStart() {
        setLoadingVisible(true)
    }

    /**
     * A non-empty server message is shown only for errno 1099; every other failure shows the
     * generic resource string.
     */
    override fun onDeleteFailed(errno: Int, msg: String) {
        setLoadingVisible(false)
        if (errno == 1099 && !TextUtils.isEmpty(msg)) {
            ToastUtils.showText(activity, msg)
        } else {
            ToastUtils.showRes(activity, com.bralefen.baseui.R.string.d4)
        }
    }

    /**
     * Removal goes through the view model, and the list updates on the next render.
     */
    override fun onDeleteSuccess(videoData: Any) {
        setLoadingVisible(false)
        if (videoData is BaseFeed) {
            viewModel.removeFeed(scene, videoData)
        }
    }

    /**
     * An error footer retries the same way the error view does; all other footer states are handed
     * to the wrapper.
     */
    private fun onLoadMoreClick(view: View?, loadingView: AdapterLoadingView?, isError: Boolean, showNoMore: Boolean) {
        if (isError) {
            if (!viewModel.startSceneLoad(scene)) {
                viewModel.refresh(SquareRefreshPresentation.SILENT)
            }
            return
        }
        listWrapper?.onLoadingView(view, loadingView, isError, showNoMore)
    }

    /**
     * Both the auto-play controller and the state manager get to release the recycled holder.
     */
    private fun onHolderRecycled(controller: VideoAutoPlayController, manager: LinearFeedStateManager, holder: RecyclerView.ViewHolder) {
        controller.onViewRecycled(holder)
        manager.onViewRecycled(holder)
    }

    private fun readTitleArg(): String? {
        return arguments?.getString("param_title")
    }

    /**
     * Always returns true, so the frame is drawn whether or not the request was acknowledged.
     */
    private fun onPreDrawScroll(): Boolean {
        tryScrollToRequest()
        return true
    }

    /**
     * Uses the first entry of each array, which belongs to span 0. For example, first positions
     * [4,5] and last positions [9,10] record indices 4 through 9.
     */
    private fun notifyItemsInRange() {
        if (layoutManager == null) return
        val first = layoutManager?.findFirstVisibleItemPositions(null)?.firstOrNull() ?: 0
        val last = layoutManager?.findLastVisibleItemPositions(null)?.firstOrNull() ?: 0
        for (index in first..last) {
            feedAdapter?.recordFinderExposure(index)
        }
    }

    fun setShowBig(isShowBig: Boolean) {
    }

    /**
     * Does nothing while the views are missing or detached; the attach listener renders again
     * later.
     */
    private fun render(state: HomeSquareViewState) {
        val wrapper = listWrapper ?: return
        val rv = recyclerView ?: return
        if (!wrapper.isAttachedToWindow || !rv.isAttachedToWindow) {
            return
        }
        val square = state.sceneState(scene)
        val page = square.page
        // An account switch empties the adapter and resets every counter, so the new account's
        // data renders as a first render.
        if (lastAccountId != state.accountId) {
            resetScrollState()
            lastAccountId = state.accountId
            squarePage = null
            lastRevision = -1
            lastAccountRevision = -1
            lastPhase = -1
            scrollRevision = 0
            layoutRevision = -1
            loadedRevision = null
            feedAdapter?.setFeedList(emptyList(), false, true)
        }
        val request = state.scrollRequest
        // Only an unfinished request for this scene is tracked, and only once per id; any other
        // state drops a request in flight.
        if (request != null && request.scene == scene && request.phase != SquareScrollPhase.COMPLETE) {
            if (scrollRequestRevision != request.id) {
                onScrollRequest(request.id, state.accountId)
            }
        } else if (scrollRequestRevision != null) {
            resetScrollState()
        }

        if (lastRevision != square.revision) {
            // True right after view creation or an account reset.
            val first = lastRevision == -1L
            // Means a head load was attempted since the last render, whether or not it produced
            // new data.
            val restore = lastAccountRevision != square.headAttemptRevision
            val previous = squarePage
            // The footer shows after a head attempt that has a page, or whenever the page did not
            // fail.
            feedAdapter?.showFooter = restore && page != null || !square.pageFailed
            if (page != null) {
                // View state 1 is used whenever the page has feeds or can load more; state 2, set
                // below, is used when it has neither.
                if (page.feeds.isNotEmpty() || page.more) {
                    wrapper.setViewState(1)
                }
                // A full refresh happens on the first render, or when a head attempt came with a
                // new headRevision.
                if (first || restore && lastPhase != square.headRevision) {
                    wrapper.refreshComplete(page.toFocusData(), !square.pageFailed, page.more)
                    // A first render restores the saved position instead of jumping; later head
                    // reloads jump to the top.
                    if (first) {
                        viewModel.getScrollPosition(scene)?.let {
                            layoutManager?.onRestoreInstanceState(it)
                        }
                    } else if (lastPhase != square.headRevision) {
                        scheduleRestore()
                    }
                } else if (restore) {
                    if (wrapper.isLoadingMore()) {
                        wrapper.loadMoreComplete(null, true, page.more)
                    }
                } else if (previous != null && page.feeds.size >= previous.feeds.size && page.feeds.take(previous.feeds.size) == previous.feeds) {
                    wrapper.loadMoreComplete(page.copy(feeds = page.feeds.drop(previous.feeds.size)).toFocusData(), !square.pageFailed, page.more)
                } else {
                    feedAdapter?.setFeedList(page.feeds, page.more, !square.pageFailed)
                    wrapper.loadMoreComplete(null, !square.pageFailed, page.more)
                }
            } else if (square.attempted) {
                wrapper.refreshComplete(null, false, false)
            }
            // These values become the baseline for the next revision comparison.
            squarePage = page
            lastRevision = square.revision
            lastAccountRevision = square.headAttemptRevision
            lastPhase = square.headRevision
            scheduleScroll()
            if (scrollRequestRevision != null) {
                scheduleRestore()
            }
        }
        // Clears a load-more spinner that is still showing when nothing is loading any more.
        if (!square.loadingMore && !square.initialLoading && !state.refreshing && wrapper.isLoadingMore()) {
            wrapper.loadMoreComplete(null, !square.pageFailed, page?.more == true)
        }
        wrapper.setLoadMoreEnabled(page?.more == true && !state.refreshing && !square.initialLoading)
        // Initial loading shows the loader. An idle page picks its view state. A scene never
        // attempted and not refreshing is prepared for loading.
        when {
            square.initialLoading -> wrapper.showLoading()
            page != null && !state.refreshing && !square.loadingMore ->
                wrapper.setViewState(if (page.feeds.isNotEmpty() || page.more) 1 else 2)
            page == null && !square.attempted && !state.refreshing ->
                wrapper.prepareLoading()
        }
        wrapper.getSwipeLayout().setRefreshEnabled(false)
        viewModel.setSceneFlag(scene, wrapper.getRecyclerView().canScrollVertically(-1))
    }

    /**
     * Copies feeds, offset and more into the FocusData shape the wrapper expects.
     */
    private fun SquareFeedPage.toFocusData(): FocusData = FocusData().also {
        it.feeds = feeds
        it.offset = offset
        it.more = more
    }

    private fun onScrollRequest(revision: Long, accountId: String?) {
        val state = viewModel.viewState.value
        // A request is adopted only while this scene is selected and the account matches;
        // otherwise its id is recorded and any tracking is dropped.
        if (state.selectedScene == scene && state.accountId == accountId) {
            if (scrollRequestRevision != revision || scrollAccountId != accountId) {
                scrollRequestRevision = revision
                scrollAccountId = accountId
            }
            scheduleRestore()
        } else {
            scrollRevision = revision
            resetScrollState()
        }
    }

    // Acknowledges the pending scroll-to-top request once the list has been laid out at its top.
    private fun tryScrollToRequest() {
        val revision = scrollRequestRevision ?: return
        val state = viewModel.viewState.value
        val request = state.scrollRequest ?: return
        val targetRevision = request.targetRevision ?: return
        // Every condition must hold: the request is unchanged and belongs to this scene and
        // account, it waits for layout, rendered data has reached the target, and no pass is
        // scheduled or posted.
        if (request.id != revision || request.scene != scene || state.selectedScene != scene ||
            request.accountId != state.accountId || request.phase != SquareScrollPhase.WAIT_LAYOUT ||
            lastRevision < targetRevision || layoutPending || scrollPending
        ) {
            return
        }

        val wrapper = view ?: return
        val rv = recyclerView ?: return
        // Skipped while hidden or while any layout is pending up to the root view.
        if (!wrapper.isShown || wrapper.isLayoutRequested || wrapper.rootView.isLayoutRequested) {
            return
        }
        val square = state.sceneState(scene)
        val page = square.page
        // An empty scene has nothing to lay out, so it is acknowledged at once with lastRevision.
        val empty = page?.feeds.isNullOrEmpty() && page?.more != true
        if (!empty) {
            val layout = layoutManager ?: return
            // The last completed pass must have started under this request with data at least at
            // the target. For example, with target 5 and layoutRevision 4 it waits for another
            // pass.
            if (loadedRevision != revision || layoutRevision < targetRevision ||
                rv.hasPendingAdapterUpdates() || rv.isLayoutRequested || rv.isComputingLayout
            ) {
                return
            }
            // The top is verified three ways: item 0 is the first visible position across spans,
            // its decorated top equals the top padding, and the list cannot scroll up.
            val firstPosition = layout.findFirstVisibleItemPositions(null)
                .filterNot { it == RecyclerView.NO_POSITION }
                .firstOrNull()
            val firstTop = layout.findViewByPosition(0)?.let(layout::getDecoratedTop)
            if (firstPosition != 0 || firstTop != rv.paddingTop || rv.canScrollVertically(-1)) {
                return
            }
        }
        val acked = viewModel.completeScrollRequest(
            revision,
            scene,
            state.accountId,
            if (empty) lastRevision else layoutRevision,
        )
        // If the view model rejects the acknowledgement, tracking stays in place and a later frame
        // tries again.
        if (acked) {
            scrollRevision = revision
            resetScrollState()
        }
    }

    /**
     * layoutPending is set before the early returns, so acknowledgement waits even when no pass
     * gets posted.
     */
    private fun scheduleScroll() {
        layoutPending = true
        val rv = recyclerView ?: return
        val state = viewModel.viewState.value
        if (state.selectedScene != scene || scrollPending) {
            return
        }
        restoreAccountId = state.accountId
        scrollPending = true
        rv.postOnAnimation(scrollRunnable)
    }

    /**
     * Marks a jump as wanted, then schedules the pass that performs it.
     */
    private fun scheduleRestore() {
        scrollRequested = true
        scheduleScroll()
    }

    // Runs on the next animation frame: jumps to the top if requested and then requests a fresh layout.
    private fun doScroll() {
        // Cleared first, so a later scheduleScroll can post again even if this run returns early.
        // layoutPending stays set on those early returns.
        scrollPending = false
        val rv = recyclerView ?: return
        val layout = layoutManager ?: return
        if (!rv.isAttachedToWindow || !isResumed || viewModel.viewState.value.selectedScene != scene) {
            return
        }
        val revision = scrollRequestRevision
        val state = viewModel.viewState.value
        if (revision != null) {
            // A request is dropped if its account changed, its scene was deselected, or the
            // scene's scrollToTopRevision moved on.
            if (state.accountId != scrollAccountId || state.selectedScene != scene ||
                state.sceneState(scene).scrollToTopRevision != revision
            ) {
                scrollRevision = revision
                resetScrollState()
                return
            }
        } else if (state.accountId != restoreAccountId || state.selectedScene != scene) {
            return
        }
        if (scrollRequested) {
            // Stopping the fling keeps it from overriding the jump, and invalidating span
            // assignments lets the staggered layout rebuild its columns from the top.
            rv.stopScroll()
            layout.invalidateSpanAssignments()
            layout.scrollToPositionWithOffset(0, 0)
        }
        scrollRequested = false
        layoutPending = false
        requestLayoutUpToRoot(rv)
    }

    /**
     * Cancels the posted pass and forgets the request; layoutPending and the revision counters are
     * left as they are.
     */
    private fun resetScrollState() {
        recyclerView?.removeCallbacks(scrollRunnable)
        scrollRequestRevision = null
        scrollAccountId = null
        restoreAccountId = null
        scrollPending = false
        scrollRequested = false
    }

    private fun readSceneArg(): String {
        return arguments?.getString("param_scene") ?: "hot"
    }

    private fun setLoadingVisible(show: Boolean) {
        if (isDestoryed) return
    }

    /**
     * Climbs parent fragments to the nearest HomeSquareOwner and falls back to the activity.
     * requireNotNull throws when neither is one. Every fragment under the same owner shares one
     * view model.
     */
    private fun createViewModel(): HomeSquareViewModel {
        var parent = parentFragment
        while (parent != null && parent !is HomeSquareOwner) {
            parent = parent.parentFragment
        }
        val owner = requireNotNull(parent as? HomeSquareOwner ?: activity as? HomeSquareOwner)
        return ViewModelProvider(owner).get(HomeSquareViewModel::class.java)
    }
}
