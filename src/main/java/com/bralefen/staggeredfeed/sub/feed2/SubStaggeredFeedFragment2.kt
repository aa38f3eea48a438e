/*
 * Shows a paged staggered grid of feed items for one FeedCategory, backed by
 * StaggeredFeedViewModel. onViewCreated first calls takeViews to build the adapter, layout
 * manager, scroll and layout listeners and the wrapper. It then restores state, from the ViewModel
 * cache or else a parent StateHolder, and feeds pageFlow and failureFlow results into the wrapper.
 * Refresh and load-more requests from the wrapper go to the ViewModel, whose results return only
 * through those flows. Exposure, auto-play and the LahuoBigFeedManager flags are driven from
 * lifecycle callbacks, scroll states and EventBus events.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.unit.Density
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.cloudcontrol.info.CloudControlState
import com.bralefen.composeui.main.list.LiveGridBottomShowConfig
import com.bralefen.composeui.main.list.PartyFeaturedGridLayout
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.LahuoBigFeedManager
import com.bralefen.home.channels.hot.StaggeredLiveAutoPlayController
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.home.channels.hot.buildHotItem
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.PushNewUserWatchLiveBean
import com.bralefen.staggeredfeed.BaseStaggeredFragment
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.StaggeredFeedPresenter
import com.bralefen.staggeredfeed.sub.FragmentShowListener
import com.bralefen.staggeredfeed.sub.event.RemoveBigFeedEvent
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubStaggeredFeedFragment2 : BaseFragment(), BaseStaggeredFragment,
    FragmentShowListener, HasDefaultViewModelProviderFactory {
    /**
     * Set in onCreate from arguments; if arguments are null these stay uninitialized and any later
     * read throws, and feedCategory is read with !! so a missing category argument throws there.
     */
    private lateinit var tag: String
    private lateinit var from: String
    private lateinit var feedCategory: FeedCategory

    /**
     * 标签位置，默认 -1
     */
    private var tagPosition: Int = -1

    /**
     * 是否显示标签 Banner
     */
    private var isTagBanner: Boolean = false

    /**
     * 数据有效期（毫秒），超过此时间则不从保存的状态恢复
     */
    private var dataValidateTime: Long = 0L
    private var rvPaddingTop = 0
    private var firstButtonName: String? = null
    private var secondSource: String? = null
    private var rankName: String? = null
    /**
     * Set from arguments in onCreate and updated by onShowChanged.
     */
    private var isShow: Boolean = false
    /**
     * Falls back to the default config when the argument is absent.
     */
    private var showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG

    /**
     * 首次布局完成（或刷新）后需要触发一次曝光
     */
    private var needsScrollReset = true

    /**
     * Assigned in takeViews; while null, hasVisibleItems returns false, so onPositionSelected and
     * checkAutoPlay do nothing.
     */
    private var adapter: HotStaggeredAdapter? = null

    /**
     * Read by exposure to find visible positions; its spanCount is changed by the layout change
     * listener in takeViews.
     */
    var layoutManager: StaggeredGridLayoutManager? = null
        private set

    /** 分页列表封装，管理刷新/加载更多状态 */
    var wrapper: RecyclerListViewWrapper<List<HotItem>, List<HotItem>>? = null
        /**
         * Assigned only at the end of takeViews, after setup, so every wrapper?. call made before
         * then does nothing.
         */
        private set

    /** 已挂载的 Plugin 列表 */
    var plugins: List<StaggeredFeedPlugin> = emptyList()

    /** 把 adapter 数据变化与布局完成回调分发给 Plugin */
    val pluginManager by lazy { StaggeredPluginManager(plugins) }

    /**
     * 从父 Fragment 或 Activity 中查找
     */
    private val loginDialogListener: LoginDialogStatusListener? by lazy {
        // Lazy, so the parent chain is searched on the first isLoginDialogShowing call (from
        // onPause) and the result, even null, is kept for the fragment's life.
        findParentCallback<LoginDialogStatusListener>()
    }

    /**
     * 曝光管理
     */
    internal val exposureManager by lazy {
        // The gate lambda is true only while the fragment is RESUMED; the range lambda yields null
        // until takeViews sets layoutManager; feeds are looked up in the ViewModel by adapter
        // position.
        ExposureManager(
            {
                lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            },
            {
                layoutManager?.visibleItemRange()
            },
            { position -> viewModel.getFeedAt(position) },
        )
    }

    /**
     * 由注入的工厂创建的 presenter 监听
     */
    private val presenterListener: StaggeredFeedPresenter.Listener? by lazy {
        // Null when InjectHelper has no listener factory; first access needs an attached context
        // because of requireContext.
        InjectHelper.listenerFactory?.createListener(requireContext())
    }

    /** 列表条目回调 */
    private val hotListener: HotStaggeredListenerImpl by lazy { createHotListener() }

    /** 为列表回调提供数据 */
    private val feedHelper: FeedsHelper by lazy {
        object : FeedsHelper {
            /**
             * Both lookups read the ViewModel on every call, so the list listener always sees
             * current data rather than a copy taken when the helper was made.
             */
            override fun getFeed(position: Int): BaseFeed? = viewModel.getFeedAt(position)

            override fun getFeeds(): List<BaseFeed> = viewModel.feeds.flattenCarouselFeeds()
        }
    }

    /** 自动播放控制 */
    private val autoPlayController: StaggeredLiveAutoPlayController by lazy {
        // The controller is given a gate that is true only while the fragment is RESUMED; it is
        // attached to the RecyclerView in takeViews, paused on view pause and span changes, and
        // released in onDestroy.
        StaggeredLiveAutoPlayController(requireContext()) {
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
    }

    /**
     * 滚动监听器
     */
    private val exposureScrollListener = object : RecyclerView.OnScrollListener() {
        // Plugins hear every state change first; pending exposure is cancelled while dragging or
        // settling and scheduled again once the list comes to rest.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            plugins.forEach { it.onScrollStateChanged(recyclerView, newState) }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                exposureManager.scheduleExposure()
            } else {
                exposureManager.cancelExposure()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            plugins.forEach { it.onScrolled(recyclerView, dx, dy) }
            if (dx == 0 && dy == 0) {
                // 重新布局时也会回调 (0, 0)，需要触发曝光
                exposureManager.scheduleExposure()
            }
        }
    }

    /** 刷新回调 */
    private val refreshListener =
        object : RecyclerListViewWrapper.RefreshListener<List<HotItem>, List<HotItem>> {
            // The callback is not used; new items come back through pageFlow, whose APPEND pages
            // call loadMoreComplete.
            override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>) {
                viewModel.loadMore()
            }

            override fun onRefresh(
                callback: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>,
                isAuto: Boolean,
            ) {
                // Setting needsScrollReset makes the next non-pre-layout pass schedule exposure,
                // and auto-play is checked again one second later.
                viewModel.refresh(isAuto)
                needsScrollReset = true
                checkAutoPlay()
            }

        }

    private val viewModel by viewModels<StaggeredFeedViewModel>()

    /** 延迟检查是否有可播放的 item 并开始自动播放 */
    private fun checkAutoPlay() {
        // Runs in the fragment's scope, not the view's, so it survives view recreation. After 1000
        // ms it stops if no visible HotFeedGrid exists; otherwise it starts auto-play and updates
        // the flags. isSaved is tested before setSaved may run, so a true public state only sets
        // saved for the next call, and pending is always set to true.
        lifecycleScope.launch {
            delay(1000L)
            if (!hasVisibleItems()) return@launch
            autoPlayController.autoPlay()

            if (LahuoBigFeedManager.isSaved()) {
                LahuoBigFeedManager.saveState(true)
            }
            if (LahuoBigFeedManager.getPublicState().value) {
                LahuoBigFeedManager.setSaved(true)
            }
            LahuoBigFeedManager.setPending(true)
        }
    }

    /** 监听 item 进入/退出屏幕 */
    private val viewAppearListener = object : ViewAppearListener {
        // Only positions bound to a FeedViewHolder reach plugins; a position with no holder gives
        // null, which also fails the check.
        override fun onViewAppear(position: Int) {
            val holder =
                wrapper?.getRecyclerView()?.findViewHolderForAdapterPosition(position)
            if (holder !is FeedViewHolder) return
            plugins.forEach { it.onHolderAppear(holder) }
        }

        override fun onViewDisappear(position: Int) {
            val holder =
                wrapper?.getRecyclerView()?.findViewHolderForAdapterPosition(position)
            if (holder !is FeedViewHolder) return
            plugins.forEach { it.onHolderDisappear(holder) }
        }
    }

    /**
     * Used by viewModels(), so the first viewModel access must come after onCreate has set
     * feedCategory; null names are passed as empty strings.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, StaggeredFeedViewModel::class.java) {
            StaggeredFeedViewModel(
                feedCategory,
                firstButtonName ?: "",
                secondSource ?: "",
                requireApplication(this@SubStaggeredFeedFragment2),
            )
        }

    /**
     * 从父 Fragment 或 Activity 中查找实现了 [T] 的回调
     */
    private inline fun <reified T> findParentCallback(): T? {
        // Walks up parentFragment links until one implements T, then falls back to the activity.
        // Example: a fragment inside A (not T) inside B (T) gets B; if no parent and not the
        // activity implements T, the result is null.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is T) {
            parent = parent.parentFragment
        }
        return parent as? T ?: activity as? T
    }

    /**
     * 创建 HotStaggeredListenerImpl 回调
     */
    private fun createHotListener(): HotStaggeredListenerImpl {
        // Captures tagPosition and from when first created (on first hotListener access in
        // takeViews), so it needs onCreate to have run and an attached activity. The active gate
        // requires the fragment to be added and RESUMED, page params are built fresh on each call,
        // and a selected position goes to onPositionSelected.
        val requestTag = feedCategory.requestTag
        return HotStaggeredListenerImpl(
            firstButtonName ?: "",
            feedCategory,
            tagPosition,
            feedHelper,
            requestTag,
            from,
            {
                this.isAdded &&
                        this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            },
            requireActivity(),
            {
                viewModel.buildPageParams()
            },
            { position -> onPositionSelected(position) }
        )
    }

    /**
     * 检查是否有可见的 HotFeedGrid 项
     */
    private fun hasVisibleItems(): Boolean {
        // A null adapter yields an empty list and so false.
        val filteredList = adapter?.getItems()
            ?.filterIsInstance<HotFeedGrid>()
            ?.filter { it.isVisible() }
            ?: emptyList()

        return filteredList.isNotEmpty()
    }

    /**
     * 从 Bundle 中取出保存时间，再从 [StateHolder] 中取回保存的状态
     */
    private fun restoreFromSavedState(savedInstanceState: Bundle?): StaggeredRestore? {
        // Returns null when there is no bundle, no SavedState in it, or the save is too old;
        // otherwise asks the nearest StateHolder for the entry under the category's requestTag,
        // which may also be null.
        if (savedInstanceState == null) {
            return null
        }
        val state = BundleCompat.getParcelable(
            savedInstanceState,
            "key_sub_staggered_state",
            SavedState::class.java
        ) ?: return null
        if (!isSaveTimeValid(state.saveTime)) {
            return null
        }
        return findParentCallback<StateHolder>()?.get(feedCategory.requestTag)
    }

    /**
     * 检测保存的时间是否有效（未超过 [dataValidateTime]）
     */
    private fun isSaveTimeValid(saveTime: Long): Boolean {
        // Strictly less than: with the newInstance default of 30000 ms, a save made 12000 ms ago
        // is valid, while one made 30000 ms ago is not; when the argument is absent the field
        // stays 0, so no non-negative age passes.
        val duration = System.currentTimeMillis() - saveTime
        if (duration < dataValidateTime) {
            return true
        }
        return false
    }

    /**
     * 当前是否有登录弹窗处于可见状态
     */
    private fun isLoginDialogShowing(): Boolean = loginDialogListener?.isLoginDialogShowing() == true

    /**
     * 存在可见的 HotFeedGrid 项时，移除 position 处的 item。
     */
    private fun onPositionSelected(position: Int) {
        // Only acts when a visible HotFeedGrid exists; clears the pending flag, then removes the
        // position from the ViewModel and the adapter so the two lists stay in step. onPause and
        // RemoveBigFeedEvent call it with 0.
        if (!hasVisibleItems()) {
            return
        }
        LahuoBigFeedManager.setPending(false)
        viewModel.removeFeedAt(position)
        adapter?.removeItem(position)
    }

    /**
     * 从 [StaggeredRestore] 恢复 UI：更新 Adapter 和 Wrapper
     */
    private fun applyRestore(saveState: StaggeredRestore) {
        // The ViewModel is restored first so getFeedAt matches the adapter. Feeds for which
        // buildHotItem returns null are dropped, so items can be fewer than feeds; the view state
        // is 2 for an empty result and 1 otherwise, and restored is set on the wrapper.
        viewModel.restore(saveState)
        val items = saveState.feeds
            .mapNotNull { feed -> buildHotItem(firstButtonName.orEmpty(), feed) }
        adapter?.updateFeeds(items, saveState.hasMore, true)
        wrapper?.let { w ->
            w.setViewState(if (items.isEmpty()) 2 else 1)
            w.hasMore = saveState.hasMore
            w.restored = true
        }
    }

    /**
     * 优先用 ViewModel 内存缓存恢复，其次从保存的状态恢复
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        // The in-memory ViewModel cache wins; the saved bundle path is tried only when it is null,
        // and nothing happens when both are null.
        val restore = viewModel.getCachedRestore()
            ?: restoreFromSavedState(savedInstanceState)
            ?: return
        applyRestore(restore)
    }

    /**
     * 根据分类返回底部展示配置（最新→位置，其余→热度）
     */
    private fun getBottomShowConfig(category: FeedCategory): LiveGridBottomShowConfig {
        return when {
            category.isLatest -> LiveGridBottomShowConfig.LOCATION
            else -> LiveGridBottomShowConfig.HEAT
        }
    }

    /**
     * Must run before restore or loading, since those use adapter, layoutManager and wrapper; a
     * non-null pool is shared with the RecyclerView, and onViewCreated passes null.
     */
    fun takeViews(view: View, recycledViewPool: RecyclerView.RecycledViewPool?) {
        val wrapper =
            view.findViewById<RecyclerListViewWrapper<List<HotItem>, List<HotItem>>>(R.id.list_wrapper)
        recycledViewPool?.let { pool ->
            wrapper.getRecyclerView().setRecycledViewPool(pool)
        }
        wrapper.getRefreshView().background = null
        val context = wrapper.context
        val bottomShowConfig = getBottomShowConfig(feedCategory)
        //Adapter
        val adapter = HotStaggeredAdapter(wrapper, context, hotListener, viewAppearListener, bottomShowConfig).apply {
            // Lets plugins receive every adapter data change.
            registerAdapterDataObserver(pluginManager.adapterObserver)
        }
        this.adapter = adapter

        //LayoutManager：准备RV可用的layoutManager
        val manager = object :
            RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(wrapper, 2, StaggeredGridLayoutManager.VERTICAL) {
            // Each finished layout is passed to plugins. The first real pass after creation or a
            // refresh schedules exposure once and clears the flag; pre-layout passes are skipped.
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                if (state == null) return
                pluginManager.dispatchState(state)
                //首次布局完成后触发曝光
                if (needsScrollReset && !state.isPreLayout) {
                    needsScrollReset = false
                    exposureManager.scheduleExposure()
                }
            }

            //禁用瀑布流的预测动画
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        layoutManager = manager

        //RV：准备RV的一套标准流程
        val rv = wrapper.getRecyclerView()

        // Exposure depends on this listener for idle and zero-delta callbacks.
        rv.addOnScrollListener(exposureScrollListener)
        // Lets the RecyclerView take focus before its children.
        rv.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        rv.isFocusable = true
        rv.isFocusableInTouchMode = true

        //绑定自动播放控制器到 RV
        autoPlayController.attach(rv)


        //design 分割线
        val decoration = ViewManagerImpl.GridItemDecoration(requireContext())

        // Converts the decoration's pixel values to dp for the grid layout state; for example 24
        // px at density 3.0 becomes 8 dp.
        val def = Density(wrapper.resources.displayMetrics.density)
        val paddingH = with(def) { decoration.getHorizontalPadding().toDp() }
        val spaceV = with(def) { decoration.getVerticalSpacing().toDp() }
        // Starts with 2 columns, the same count the layout manager was created with.
        val layoutState = PartyFeaturedGridLayout(
            2,
            paddingH,
            spaceV,
        )
        adapter.setLayoutState(layoutState)

        //Wrapper：绑定 layoutManager、adapter、刷新回调与分割线
        wrapper.setup(manager, adapter, refreshListener, decoration)

        // Fires on every layout change. The count becomes 3 when DisplayUtils.isMateX accepts the
        // new width and height and 2 otherwise, and nothing happens when it equals the current
        // count. A change is applied one frame later, outside the layout pass: the manager and the
        // adapter's layout state (copied with the new count as its first value) are updated, and
        // auto-play is paused.
        wrapper.getRecyclerView().addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val oldSpanCount = layoutManager?.spanCount
            val isMateX = DisplayUtils.isMateX(right - left, bottom - top)
            val newSpanCount = if (isMateX) 3 else 2
            if (oldSpanCount != null && newSpanCount == oldSpanCount) {
                return@addOnLayoutChangeListener
            }
            lifecycleScope.launch(Dispatchers.Main) {
                awaitFrame()
                layoutManager?.spanCount = newSpanCount
                adapter.setLayoutState(layoutState.copy(newSpanCount))
                autoPlayController.pause()
            }
        }

        this.wrapper = wrapper
    }

    override fun reload() {
        // Scrolls to the top first, then triggers the wrapper refresh, which reaches onRefresh and
        // so viewModel.refresh.
        layoutManager?.scrollToPositionWithOffset(0, 0)
        wrapper?.refresh()
    }

    fun addScrollListener(listScrollListener: RecyclerListViewWrapper.ListScrollListener) {
        // Ignored when the fragment is not added or takeViews has not yet set the wrapper.
        if (isAdded) {
            wrapper?.addListScrollListener(listScrollListener)
        }
    }

    /**
     * Every argument key read here is written by newInstance; EventBus registration is guarded
     * because EventBus throws when the same subscriber registers twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstButtonName = it.getString("key_firstbuttonname")
            secondSource = it.getString("key_secondsource")
            tag = it.getString("key_tag", "")
            from = it.getString("key_from", "")
            feedCategory = it.getParcelable<FeedCategory>("key_feed_category")!!
            tagPosition = it.getInt("key_tag_position", -1)
            isTagBanner = it.getBoolean("key_is_tag_banner", false)
            dataValidateTime = it.getLong("key_data_validate_time", 0L)
            showConfig = it.getParcelable<ShowConfig>("key_feed_grid_show_config") ?: showConfig
            rvPaddingTop = it.getInt("key_rv_padding_top", 0)
            isShow = it.getBoolean("key_show", false)
            rankName = it.getString("rank_name")
        }

        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sub_staggered_feed2, container, false)

    /**
     * Undoes onCreate's registration and releases the auto-play controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoPlayController.release()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PushNewUserWatchLiveBean) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Saves the big-feed state as false, then removes item 0 if visible grid items exist, except
     * while a login dialog is showing.
     */
    override fun onPause() {
        super.onPause()

        LahuoBigFeedManager.saveState(false)

        // 登录弹窗显示时不做 item 处理
        if (!isLoginDialogShowing()) {
            onPositionSelected(0)
        }
    }

    /**
     * Schedules the delayed auto-play check on every resume.
     */
    override fun onResume() {
        super.onResume()
        checkAutoPlay()
    }

    /**
     * The bundle holds only the save time; the data snapshot goes to the nearest StateHolder under
     * requestTag and is skipped when the tag is empty or no holder exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("key_sub_staggered_state", SavedState(System.currentTimeMillis()))
        val requestTag = feedCategory.requestTag.takeIf { it.isNotEmpty() } ?: return
        findParentCallback<StateHolder>()?.save(requestTag, viewModel.snapshot())
    }

    /**
     * takeViews must come before restoreState because applyRestore writes into the adapter and
     * wrapper.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        takeViews(view, null)
        restoreState(savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle here runs on the fragment's lifecycle while the scope belongs to
            // the view, so collection stops when the view is destroyed; REFRESH and APPEND pages
            // complete the matching wrapper call and DIFF pages are ignored.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pageFlow.collect { pageList ->
                    when (pageList.type) {
                        PageListType.REFRESH -> wrapper?.refreshComplete(pageList.data, true, pageList.hasMore)
                        PageListType.APPEND -> wrapper?.loadMoreComplete(pageList.data, true, pageList.hasMore)
                        PageListType.DIFF -> Unit
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Failures complete the pending refresh or load-more with no data and hasMore
                // false.
                viewModel.failureFlow.collect { failure ->
                    when (failure.type) {
                        PageListType.REFRESH -> wrapper?.refreshComplete(null, false, false)
                        PageListType.APPEND -> wrapper?.loadMoreComplete(null, false, false)
                        PageListType.DIFF -> Unit
                    }
                }
            }
        }

        // Observes the view lifecycle: pause defers the preview guard reset and pauses auto-play,
        // resume applies the deferred reset, and destroy resets it.
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        hotListener.deferPreviewGuardReset()
                        autoPlayController.pause()
                    }
                    Lifecycle.Event.ON_RESUME -> hotListener.applyPreviewGuardReset()
                    Lifecycle.Event.ON_DESTROY -> hotListener.resetPreviewGuard()
                    else -> Unit
                }
            }
        })

        // Startup sequence: prepare the wrapper, start the delayed spinner check, load prepared
        // data if the ViewModel is empty, then refresh on each resume while it is still empty.
        viewLifecycleOwner.lifecycleScope.launch {
            wrapper?.prepareLoading()
            launch {
                // The loading indicator appears only if the list is still empty after 200 ms while
                // resumed, so a fast first load shows no spinner.
                delay(200L)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && viewModel.isEmpty()) {
                    wrapper?.showLoading()
                }
            }
            if (viewModel.isEmpty()) {
                val restore = viewModel.prepareData()
                if (restore != null) {
                    // The first page is applied only once the fragment is resumed.
                    lifecycle.withResumed {
                        applyRestore(restore)
                    }
                }
            }
            // Uses the fragment's lifecycle and runs again on every resume, but refreshes only
            // while the ViewModel holds no items, for example when prepareData returned null.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (viewModel.isEmpty()) {
                    wrapper?.refresh(false, false)
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isAdded) {
            refreshVisibility()
        }
    }

    fun refreshVisibility() {
    }

    /**
     * Exposure is scheduled when shown but still reports nothing unless the fragment is RESUMED.
     */
    override fun onShowChanged(show: Boolean) {
        isShow = show
        if (show) {
            //展示时处理曝光
            exposureManager.scheduleExposure()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: CloudControlState) {
        // Refreshes only for a changed state and while the fragment is added.
        if (bean.changed && isAdded) {
            wrapper?.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RemoveBigFeedEvent) {
        LahuoBigFeedManager.saveState(false)
        onPositionSelected(0)
    }

    companion object {
        /**
         * dataValidateTime defaults to 30000 ms here, while the field itself defaults to 0 when no
         * argument is present.
         */
        fun newInstance(
            firstButtonName: String?,
            secondSource: String?,
            tag: String,
            from: String,
            feedCategory: FeedCategory,
            tagPosition: Int = -1,
            isTagBanner: Boolean = false,
            dataValidateTime: Long = 30000L,
            showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG,
            showNotLike: Boolean = false,
            rvPaddingTop: Int = 0,
            isShow: Boolean = false,
            rankName: String?,
        ): SubStaggeredFeedFragment2 {
            val fragment = SubStaggeredFeedFragment2()
            val bundle = Bundle()
            bundle.putString("key_firstbuttonname", firstButtonName)
            bundle.putString("key_secondsource", secondSource)
            bundle.putString("key_tag", tag)
            bundle.putString("key_from", from)
            bundle.putParcelable("key_feed_category", feedCategory)
            bundle.putInt("key_tag_position", tagPosition)
            bundle.putBoolean("key_is_tag_banner", isTagBanner)
            bundle.putLong("key_data_validate_time", dataValidateTime)
            bundle.putParcelable("key_feed_grid_show_config", showConfig)
            bundle.putBoolean("key_show_not_like", showNotLike)
            bundle.putInt("key_rv_padding_top", rvPaddingTop)
            bundle.putBoolean("key_show", isShow)
            bundle.putString("rank_name", rankName)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Carries only the save time; isSaveTimeValid compares it with dataValidateTime on restore.
     */
    @Parcelize
    data class SavedState(val saveTime: Long) : Parcelable

    /**
     * Implemented by a parent fragment or the activity and found through findParentCallback;
     * entries are keyed by the category's requestTag.
     */
    interface StateHolder {
        fun get(key: String): StaggeredRestore?

        fun save(key: String, restore: StaggeredRestore)
    }
}
