/*
 * Shows a staggered grid of hot feed items for one feed category, with pull-to-refresh and
 * load-more driven by GameChatRoomFeedListViewModel. onCreate reads the argument bundle written by
 * newInstance, and the view model is built from those values through the overridden default
 * factory. onViewCreated builds the RecyclerView stack, then either rebuilds the list from data
 * the view model already holds or calls prepareData, while two flow collectors turn page and
 * failure events into wrapper completion calls. The exposure manager is scheduled on scroll idle,
 * after layout and when the page is shown, and cancelled while scrolling. onDestroyView undoes the
 * setup of initViews, and EventBus stays registered from onCreate until onDestroy.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.cloudcontrol.info.CloudControlState
import com.bralefen.composeui.main.list.LiveGridBottomShowConfig
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.HotPartyRoom
import com.bralefen.home.channels.hot.HotVoiceRoomFeed2026ViewHolder
import com.bralefen.home.channels.hot.PkFeed2004ViewHolder
import com.bralefen.home.channels.hot.ShortVideoPreviewClickSnapshot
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
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameChatRoomFeedListFragment : BaseFragment(), BaseStaggeredFragment, FragmentShowListener, HasDefaultViewModelProviderFactory {

    /**
     * These fields hold the argument bundle and are filled in onCreate; if arguments is null, the
     * lateinit fields stay unset and the first read of tag, from or feedCategory throws.
     */
    private var firstButtonName: String? = null
    private var secondSource: String? = null
    private lateinit var tag: String
    private lateinit var from: String
    private lateinit var feedCategory: FeedCategory
    /**
     * Stays -1 when the bundle has no tag position, which matches the newInstance default.
     */
    private var tagPosition: Int = -1

    private var isTagBanner: Boolean = false
    private var rankName: String? = null
    private var rvPaddingTop: Int = 0
    /**
     * newInstance defaults this to 30 000 ms, while the field and the bundle lookup fall back to
     * 0.
     */
    private var dataValidateTime: Long = 0L
    private var showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG
    /**
     * Replaced by onShowChanged whenever the host reports a visibility change.
     */
    private var show = false
    private var scrollRestorePending = true  // 下次布局完成后触发一次曝光

    // ========== UI 组件 ==========
    var recyclerWrapper: RecyclerListViewWrapper<List<HotItem>, List<HotItem>>? = null
        private set

    private var adapter: HotStaggeredAdapter? = null

    /**
     * Built in initViews and cleared in onDestroyView; span count may change later through
     * onRecyclerLayoutChange.
     */
    var layoutManager: StaggeredGridLayoutManager? = null
        private set

    private var autoPlayController: StaggeredLiveAutoPlayController? = null

    // ========== 插件配置 ==========

    val plugins: List<StaggeredFeedPlugin> = emptyList()


    // ========== 插件管理 ==========
    val pluginManager: StaggeredPluginManager by lazy {
        // Lazy and owned by the fragment, so the same manager and its adapterObserver are reused
        // for every new view; registration and unregistration must stay paired.
        StaggeredPluginManager(plugins)
    }

    /**
     * 获取底部显示配置
     */
    private fun getBottomShowConfig(category: FeedCategory): LiveGridBottomShowConfig {
        // Latest categories show location under each grid item, all others show heat; the result
        // is passed to the adapter in initViews.
        return if (category.isLatest) {
            LiveGridBottomShowConfig.LOCATION
        } else {
            LiveGridBottomShowConfig.HEAT
        }
    }

    // ========== Presenter Listener 创建 ==========

    private val presenterListener: StaggeredFeedPresenter.Listener? by lazy {
        // 通过 InjectHelper 获取外部注入的 Listener 工厂
        InjectHelper.listenerFactory?.createListener(requireContext())
    }

    // ========== 登录回调处理 ==========


    private val loginDialogListener: LoginDialogStatusListener? by lazy {
        // 向上遍历父 Fragment 链查找 LoginDialogStatusListener
        var parent = parentFragment
        // Walks up the parent fragments and stops at the first that implements the listener, then
        // falls back to the activity; the value is null when neither does and is fixed at first
        // access.
        while (parent != null && parent !is LoginDialogStatusListener) {
            parent = parent.parentFragment
        }
        (parent as? LoginDialogStatusListener)
            ?: (activity as? LoginDialogStatusListener)
    }

    // ========== 单例组件 ==========

    /**
     * 曝光管理器
     */
    internal val exposureManager: ExposureManager by lazy {
        // The three providers are lambdas evaluated on each use, so they read the current
        // layoutManager and lifecycle; after onDestroyView the visible range is null.
        ExposureManager(
            fragShowProvider = { lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) },
            visibleRangeProvider = { layoutManager?.visibleItemRange() },
            feedProvider = { position -> viewModel.getFeed(position) }
        )
    }

    /**
     * getFeed reads the view model by adapter position, while getFeeds returns the view model's
     * feeds after flattenCarouselFeeds.
     */
    private val feedHelper: FeedsHelper by lazy {
        object : FeedsHelper {
            override fun getFeed(position: Int): BaseFeed? {
                return viewModel.getFeed(position)
            }

            override fun getFeeds(): List<BaseFeed> {
                val feeds = viewModel.feeds
                return feeds.flattenCarouselFeeds()
            }
        }
    }

    /**
     * 适配器监听器
     */
    private val adapterListener: HotStaggeredListenerImpl by lazy {
        // Constructor values such as firstButtonName, feedCategory, tagPosition and from are read
        // once at first access in initViews and kept for later views, while isShow and
        // currentParams are lambdas re-evaluated per call; requireActivity throws if first touched
        // while detached.
        object : HotStaggeredListenerImpl(
            firstButtonName ?: "",
            feedCategory,
            tagPosition,
            feedHelper,
            feedCategory.requestTag,
            from,
            isShow = { isAddedAndResumed() },
            context = requireActivity(),
            currentParams = { getFeedParams() },
            onLiveCloseClick = { consumePosition(it) }
        ) {
            // Runs the base behaviour first and then tracks a click, like each of the other four
            // overrides here, all with the same label.
            override fun onPlayStateChanged(hotFeedGrid: HotFeedGrid, position: Int, isPlaying: Boolean) {
                super.onPlayStateChanged(hotFeedGrid, position, isPlaying)
                FinderEventsManager.trackClick("跳转")
            }

            override fun onPreviewClick(
                hotFeedGrid: HotFeedGrid,
                position: Int,
                clickSnapshot: ShortVideoPreviewClickSnapshot
            ) {
                super.onPreviewClick(hotFeedGrid, position, clickSnapshot)
                FinderEventsManager.trackClick("跳转")
            }

            override fun onRoomClick(partyRoom: HotPartyRoom, position: Int) {
                super.onRoomClick(partyRoom, position)
                FinderEventsManager.trackClick("跳转")
            }

            override fun onItemClick2(clickPosition: PkFeed2004ViewHolder.ClickPosition, position: Int) {
                super.onItemClick2(clickPosition, position)
                FinderEventsManager.trackClick("跳转")
            }

            override fun onItemClick(clickPosition: HotVoiceRoomFeed2026ViewHolder.ClickPosition, position: Int) {
                super.onItemClick(clickPosition, position)
                FinderEventsManager.trackClick("跳转")
            }
        }
    }

    /**
     * 获取请求参数
     */
    private fun getFeedParams(): HotFeedParams = viewModel.buildRequestParams()


    private fun consumePosition(position: Int) {
    }

    /**
     * True only when attached and at least RESUMED; a paused or detached fragment reports false.
     */
    private fun isAddedAndResumed(): Boolean = isAdded && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)


    // ========== 滚动事件监听 ==========

    /**
     * RecyclerView 滚动监听器（系统接口）
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // An idle list schedules an exposure pass; dragging or settling cancels any pending pass,
        // so exposure is only computed once movement stops.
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
            // RecyclerView reports a scroll of 0,0 when the visible range is recomputed after a
            // layout without scrolling, so that case also schedules exposure.
            if (dx == 0 && dy == 0) {
                exposureManager.scheduleExposure()
            }
        }
    }

    /**
     * Created through defaultViewModelProviderFactory below and kept in the fragment's
     * ViewModelStore, so its loaded data outlives a destroyed view and is used by getRestoreState.
     */
    private val viewModel: GameChatRoomFeedListViewModel by viewModels()

    /**
     * 视图出现/消失监听器
     */
    private val viewAppearListener = object : ViewAppearListener {
        // Looks up the holder at the adapter position; if it is not laid out or is not a
        // FeedViewHolder, no plugin is told.
        override fun onViewAppear(position: Int) {
            recyclerWrapper?.getRecyclerView()
                ?.findViewHolderForAdapterPosition(position)
                ?.let { it as? FeedViewHolder }
                ?.let { viewHolder -> plugins.forEach { it.onHolderAppear(viewHolder) } }
        }

        override fun onViewDisappear(position: Int) {
            recyclerWrapper?.getRecyclerView()
                ?.findViewHolderForAdapterPosition(position)
                ?.let { it as? FeedViewHolder }
                ?.let { viewHolder -> plugins.forEach { it.onHolderDisappear(viewHolder) } }
        }
    }

    /**
     * 下拉刷新和上拉加载监听器
     */
    private val refreshListener = object : RecyclerListViewWrapper.RefreshListener<List<HotItem>, List<HotItem>> {
        // The callback is not used; results come back through viewModel.pageFlow and reach the
        // wrapper in the collector in onViewCreated.
        override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>, isAuto: Boolean) {
            viewModel.refresh(isAuto)
            this@GameChatRoomFeedListFragment.scrollRestorePending = true  // 新数据，布局完成后重新曝光
        }

        override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>) {
            // The loaded page arrives as an APPEND event on pageFlow and is handed to
            // loadMoreComplete there.
            viewModel.loadMore()
        }
    }


    /**
     * 获取恢复状态
     */
    private fun getRestoreState(): GameChatRoomFeedListRestore? {
        // Returns data only when the view model has loaded before, for example when the view is
        // recreated while the fragment and its view model survive.
        return if (viewModel.isLoaded) {
            viewModel.toRestore()
        } else null
    }

    /**
     * 恢复状态
     */
    private fun restoreState(restore: GameChatRoomFeedListRestore) {
        // Also called after prepareData, so it must run after initViews; with adapter or
        // recyclerWrapper still null the list updates are silently skipped.
        viewModel.restore(restore)

        // 转换数据
        val hotItems = mutableListOf<HotItem>()
        // Feeds that buildHotItem cannot convert are dropped. The empty check uses the converted
        // list, so a restore whose feeds all fail shows as empty.
        restore.feeds.forEach { feed ->
            buildHotItem(firstButtonName.orEmpty(), feed)?.let { hotItem ->
                hotItems.add(hotItem)
            }
        }

        // 更新 Adapter 数据
        adapter?.updateFeeds(hotItems, restore.more, true)

        // 更新加载状态
        recyclerWrapper?.let { wrapper ->
            wrapper.setViewState(if (hotItems.isEmpty()) 2 else 1)
            // hasMore tracks the restored flag, so load-more stays available only when the saved
            // page said more data exists.
            wrapper.hasMore = restore.more
            wrapper.restored = true
        }
    }

    /**
     * 创建 ViewModel
     */
    private fun createViewModel(): GameChatRoomFeedListViewModel {

        // Null button name and source become empty strings; this is only reached through the
        // factory when viewModels() first creates the instance.
        return GameChatRoomFeedListViewModel(feedCategory,  (firstButtonName ?: ""),  (secondSource ?: ""), requireApplication())
    }

    // ========== 生命周期 ==========


    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, GameChatRoomFeedListViewModel::class.java) { createViewModel() }


    // ========== 生命周期 ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read after super so that every later lazy member and view method sees
        // them.
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            firstButtonName = args.getString("key_firstbuttonname")
            secondSource = args.getString("key_secondsource")
            // Bundle.getString with a default also returns the default when the stored value is
            // null.
            tag = args.getString("key_tag", "")
            from = args.getString("key_from", "")
            // The category is required; a bundle without it throws here.
            feedCategory = args.getParcelable<FeedCategory>("key_feed_category")!!
            tagPosition = args.getInt("key_tag_position", -1)
            isTagBanner = args.getBoolean("key_is_tag_banner", false)
            dataValidateTime = args.getLong("key_data_validate_time", 0L)
            // Keeps DEFAULE_SHOWCONFIG when the key is absent.
            args.getParcelable<ShowConfig>("key_feed_grid_show_config")?.let {
                showConfig = it
            }
            rvPaddingTop = args.getInt("key_rv_padding_top", 0)
            show = args.getBoolean("key_show", false)
            rankName = args.getString("rank_name")
        }
        // 注册 EventBus
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }



    override fun onCreateView(inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle? ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game_chat_room_feed_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 反注册 EventBus
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            // Paired with the register in onCreate, so subscriptions live for the whole fragment,
            // not only its view.
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * The fragment outlives its view, so every view-bound object is released here; lazy members
     * such as exposureManager and adapterListener are kept and reused when the view is created
     * again.
     */
    override fun onDestroyView() {
        // 1. 暂停播放
        autoPlayController?.pause()
        autoPlayController?.release()
        autoPlayController = null

        // 2. 清理曝光监听
        exposureManager.cancelExposure()

        // 3. 移除观察者和监听器
        adapter?.unregisterAdapterDataObserver(pluginManager.adapterObserver)
        // Detaching the scroll listener and adapter stops callbacks into the fragment for a
        // RecyclerView that is going away.
        recyclerWrapper?.getRecyclerView()?.apply {
            removeOnScrollListener(scrollListener)
            setAdapter(null)
        }

        // 4. 清理引用
        adapter = null
        layoutManager = null
        recyclerWrapper = null

        super.onDestroyView()
    }

    // ========== EventBus 事件处理 ==========

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PushNewUserWatchLiveBean) {
        if (!isAdded) return
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val resumeMessage = "onResume() called,category:${feedCategory.requestTag},isEmpty:${viewModel.isEmpty}"
    }

    /**
     * initViews runs first because restoreState and both collectors write into the adapter and
     * wrapper it creates.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // ✅ 初始化 View
        initViews(v, null)

        // ✅ Restore if needed
        getRestoreState()?.let { restoreState(it) }
        // ✅ 收集 pagedFlow
        viewLifecycleOwner.lifecycleScope.launch {
            // CREATED on the view lifecycle keeps the collector running while the view exists,
            // including when paused or stopped, and cancels it when the view is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pageFlow.collect { pageFlow ->
                    when (pageFlow.type) {
                        PageListType.REFRESH -> {
                            // Success carries the page data and the hasMore flag; DIFF events are
                            // ignored by this screen.
                            recyclerWrapper?.refreshComplete(pageFlow.data, true, pageFlow.hasMore)
                        }

                        PageListType.APPEND -> {
                            recyclerWrapper?.loadMoreComplete(pageFlow.data, true, pageFlow.hasMore)
                        }

                        PageListType.DIFF -> {}
                    }
                }
            }
        }

        // ✅ Failure
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.failureFlow.collect { pageErrorFlow ->
                    when (pageErrorFlow.type) {
                        PageListType.REFRESH -> {
                            // A failed refresh or load-more reports no data, no success and no
                            // more pages.
                            recyclerWrapper?.refreshComplete(null, false, false)
                        }

                        PageListType.APPEND -> {
                            recyclerWrapper?.loadMoreComplete(null, false, false)
                        }

                        PageListType.DIFF -> {}
                    }
                }
            }
        }

        // ✅ Lifecycle
        viewLifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    // Only pause is handled here; playback stops whenever the view lifecycle
                    // leaves RESUMED.
                    Lifecycle.Event.ON_PAUSE -> {
                        autoPlayController?.pause()
                    }
                    else -> {}
                }
            }
        )

        // ✅ If no restore, prepare data
        viewLifecycleOwner.lifecycleScope.launch {
            // Data already shown by the restore above is not fetched again.
            if (viewModel.isLoaded) return@launch

            recyclerWrapper?.prepareLoading()

            // The spinner appears only if prepareData takes longer than 200 ms and the fragment is
            // still RESUMED and unloaded; if data returns after 150 ms the job is cancelled before
            // it shows anything.
            val showLoadingJob = launch {
                delay(200)
                // lifecycle here is the fragment's lifecycle, not the view lifecycle.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    && !viewModel.isLoaded
                ) {
                    recyclerWrapper?.showLoading()
                }
            }
            val result = viewModel.prepareData()
            showLoadingJob.cancel()

            // withResumed suspends until the fragment is RESUMED, so prepared data is applied only
            // once the page is in front; a null result ends the refresh as failed.
            lifecycle.withResumed {
                if (result != null) {
                    restoreState(result)
                } else {
                    recyclerWrapper?.refreshComplete(null, false, false)
                }
            }
        }
    }

    /**
     * onVisible is called for both true and false once attached; the value itself is not checked.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isAdded) {
            onVisible()
        }
    }

    /**
     * 当页面可见时调用
     */
    fun onVisible() {}

    // ========== 公开方法 ==========

    /**
     * 回到顶部并刷新
     */
    override fun reload() {
        // Moves to the first item with no offset before asking the wrapper to refresh.
        layoutManager?.scrollToPositionWithOffset(0, 0)
        recyclerWrapper?.refresh()
    }

    /**
     * Only the change to shown schedules exposure; hiding neither cancels a pending pass nor
     * affects the manager, whose own check uses the RESUMED state.
     */
    override fun onShowChanged(show: Boolean) {
        this.show = show
        if (show) {
            exposureManager.scheduleExposure()
        }
    }

    /**
     * 初始化 Views
     */
    fun initViews(rootView: View, recycledViewPool: RecyclerView.RecycledViewPool?) {
        // === 1. 初始化 AutoPlayController（放在最前面）===

        autoPlayController = StaggeredLiveAutoPlayController(
            context = requireContext(),
            shouldPlayOnResume = {
                this.isViewLifecycleResumed()
            }
        )

        // === 2. 查找 RecyclerViewWrapper ===
        val wrapper = rootView.findViewById<RecyclerListViewWrapper<List<HotItem>, List<HotItem>>>(R.id.recycler_view_wrapper)

        // === 3. 设置 RecyclerView 基础配置 ===
        // 外部传入的共享 RecycledViewPool
        if (recycledViewPool != null) {
            // Applied only when a shared pool is passed; onViewCreated passes null, so by default
            // the RecyclerView keeps its own pool.
            wrapper.getRecyclerView().setRecycledViewPool(recycledViewPool)
        }
        wrapper.getRefreshView().setBackground(null)

        // === 4. 创建 Adapter ===

        adapter = HotStaggeredAdapter(wrapper,(wrapper.context),  adapterListener, viewAppearListener,getBottomShowConfig(feedCategory))

        // Unregistered in onDestroyView before the adapter reference is dropped.
        adapter?.registerAdapterDataObserver(pluginManager.adapterObserver)

        // === 5. 创建 LayoutManager ===

        layoutManager = object : RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(
            wrapper,
            2,
            1
        ) {
            // Plugins get the state after every layout; exposure is scheduled once per pending
            // flag, on the first real layout after creation or a refresh, skipping pre-layout
            // passes whose positions are not final.
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                if (state == null) return
                this@GameChatRoomFeedListFragment.pluginManager.dispatchState(state)
                // ✅ 只在非预布局且需要时执行一次曝光
                if (this@GameChatRoomFeedListFragment.scrollRestorePending && !state.isPreLayout) {
                    this@GameChatRoomFeedListFragment.scrollRestorePending = false
                    this@GameChatRoomFeedListFragment.exposureManager.scheduleExposure()
                }
            }

            // With predictive animations off, the layout manager does not request the extra
            // pre-layout pass for item animations.
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }

        // === 6. 获取 RecyclerView 并配置 ===
        wrapper.getRecyclerView().apply {
            // scrollListener is the same object across views, so onDestroyView removes it from the
            // old RecyclerView.
            addOnScrollListener(scrollListener)
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            isFocusable = true
            isFocusableInTouchMode = true
        }

        // === 7. 设置自动播放控制器 ===
        autoPlayController?.attach(wrapper.getRecyclerView())

        // === 8. 配置 RecyclerViewWrapper ===
        wrapper.setup(
            layoutManager,
            adapter,
            refreshListener,
            ViewManagerImpl.GridItemDecoration(requireContext())
        )

        // === 9. 监听布局变化，适配平板/手机 ===
        wrapper.getRecyclerView().addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
             onRecyclerLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }



        // === 10. 保存引用 ===
        this.recyclerWrapper = wrapper

    }

    /**
     * RecyclerView 布局变化回调
     * 根据屏幕宽度适配 spanCount（平板/手机）
     */
    private fun onRecyclerLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Called on every bounds change of the RecyclerView; only a different target column count
        // schedules work.
        val category = feedCategory.requestTag
        val layoutMessage = "recyclerView onLayoutChange,feedCategory:$category,left:$left,top:$top,right:$right,bottom:$bottom"
        val width = right - left
        val screenHeight = bottom - top
        val originSpanCount = layoutManager?.spanCount
        // 平板使用 3 列，手机使用 2 列
        val isMateX = DisplayUtils.isMateX(width, screenHeight)
        // For example a wide layout on a device that DisplayUtils.isMateX accepts gives 3 columns,
        // and with the current count at 2 the update below is launched.
        val targetSpanCount = if (isMateX) 3 else 2
        val spanMessage = "isMateX:$isMateX,targetSpanCount:$targetSpanCount,originSpanCount:$originSpanCount"

        // A null count, after the layout manager is cleared, also launches the update, which then
        // does nothing through the null-safe calls.
        if (originSpanCount == null || targetSpanCount != originSpanCount) {
            // ✅ 使用 viewLifecycleOwner 作用域，确保跟随 View 生命周期自动取消
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // 等待一帧，让布局完成
                awaitFrame()
                // Applied one frame later rather than inside the layout pass that fired this
                // callback; playback is paused because item positions move with the new column
                // count.
                layoutManager?.spanCount = targetSpanCount
                autoPlayController?.pause()
            }
        }
    }

    /**
     * 检查当前 View 生命周期是否为 RESUMED
     */
    private fun isViewLifecycleResumed(): Boolean {
        // viewLifecycleOwnerLiveData holds null when there is no view, so this returns false
        // instead of throwing as viewLifecycleOwner would.
        return viewLifecycleOwnerLiveData.value?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: CloudControlState) {
        // Only a changed cloud control state while attached starts a refresh; the refresh goes
        // through the wrapper like pull-to-refresh.
        if(bean.changed && isAdded){
            recyclerWrapper?.refresh()
        }
    }

    // ========== Companion ==========

    companion object {
        /**
         * 创建 Fragment 实例
         * @param dataValidateTime 数据有效期（毫秒）
         */
        fun newInstance(firstButtonName: String?, secondSource: String?, tag: String, from: String, feedCategory: FeedCategory, tagPosition: Int = -1, isTagBanner: Boolean = false, dataValidateTime: Long = 30_000L,  showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG, showNotLike: Boolean = false, rvPaddingTop: Int = 0, isShow: Boolean = false,rankName: String? ): GameChatRoomFeedListFragment {
            // The keys written here must match those read in onCreate; rankName has no default and
            // must always be passed, even as null.
            return GameChatRoomFeedListFragment().apply { arguments = Bundle().apply {
                    putString("key_firstbuttonname", firstButtonName)
                    putString("key_secondsource", secondSource)
                    putString("key_tag", tag)
                    putString("key_from", from)
                    putParcelable("key_feed_category", feedCategory)
                    putInt("key_tag_position", tagPosition)
                    putBoolean("key_is_tag_banner", isTagBanner)
                    putLong("key_data_validate_time", dataValidateTime)
                    putParcelable("key_feed_grid_show_config", showConfig)
                    putBoolean("key_show_not_like", showNotLike)
                    putInt("key_rv_padding_top", rvPaddingTop)
                    putBoolean("key_show", isShow)
                    putString("rank_name", rankName)
                }
            }
        }
    }
}
