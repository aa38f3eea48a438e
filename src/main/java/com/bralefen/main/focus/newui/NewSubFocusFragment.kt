/*
 * Shows the followed users' feed as a two-column staggered list and routes every click in it to a
 * detail page, a live room, a profile or a web page. onViewCreated builds the shared pieces once:
 * a list wrapper, an adapter, a data loader, a layout manager and a publish manager, all kept in
 * fields that later callbacks reach through null-safe calls. Exposure reporting runs through
 * refreshVisibleItems, which is called on scroll idle, on tab selection and after a layout that
 * follows a full data change. Deletes arrive both from popup-menu callbacks and from EventBus
 * events, and both paths remove the item through the list wrapper. EventBus registration spans
 * onCreate to onDestroy.
 */
package com.bralefen.main.focus.newui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.R
import com.bralefen.bean.DeleteBaseInfo
import com.bralefen.bean.DeleteFocusInfo
import com.bralefen.bean.RecommendUser
import com.bralefen.bean.Relay
import com.bralefen.bean.TagBannerItem
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.childmode.ChildModePageView
import com.bralefen.cloudcontrolblock.manager.CloudControlBlockManager
import com.bralefen.deeplink.BaseDeepLinkManager
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.toDynamicWatch
import com.bralefen.detail.watch.dynamic.NewDynamicDetailActivity
import com.bralefen.env.AppEnvLite
import com.bralefen.imchat.utils.ImChatUitl
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.video.VideoAutoPlayController
import com.bralefen.finder.Finder
import com.bralefen.finder.event.FinderEvents
import com.bralefen.home.channels.hot.DynamicFeedParams
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.MainActivity
import com.bralefen.main.exploretag.BaseExploreFragment
import com.bralefen.main.feed.FeedFragment
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.empty.FeedEmptyView
import com.bralefen.main.feed.linear.LinearFeedListenerImpl
import com.bralefen.main.feed.linear.RecommendFollowView
import com.bralefen.main.focus.NewDynamicItemDecoration
import com.bralefen.main.focus.newui.bean.NewDynamicCommonItem
import com.bralefen.main.focus.newui.bean.NewLiveFeed
import com.bralefen.main.home.bean.TabEvent
import com.bralefen.main.home.view.VideoDeletePopupMenu
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.NotificationGuideManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.SystemSettingsUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.widget.FeedActivityListener
import com.bralefen.video.widget.FeedCommentHelper
import com.bralefen.welcome.video.CheckUserIsLivingUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Objects
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

/**
 * 关注-动态
 */
class NewSubFocusFragment :
        BaseExploreFragment(),
        VideoDeletePopupMenu.DeleteVideoListener,
        RecyclerListViewWrapper.Listener, View.OnClickListener {
    companion object {
        @JvmStatic
        fun newInstance(): NewSubFocusFragment {
            // An empty Bundle is attached, so arguments is non-null even though nothing is put in
            // it.
            val args = Bundle()
            val fragment = NewSubFocusFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /** RootView */
    private var rootView: View? = null
    /** 适配器 */
    private var adapter: NewExploreFocusAdapter? = null
    /** 加载View */
    private var loadingView: View? = null
    /** 列表管理 */
    private var listWrapper: NewExploreFocusListWrapper? = null
    /** 列表View */
    private var recyclerView: RecyclerView? = null
    /** 空View */
    private var emptyView: FeedEmptyView? = null
    /** 布局管理器 */
    private var layoutManager: RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic? =
            null
    /** 数据记载器 */
    private var dataLoader: NewExploreFocusDataLoader? = null
    /** 发布管理 */
    private var publishManager: NewFocusPublishManager? = null
    /** 过滤值 */
    private var filterValue = 0
    /** 数据是否改变 */
    private var dataChanged: Boolean = false
    /** 评论 */
    private var commentHelper: FeedCommentHelper? = null
    /** 活动监听 */
    private var activityListener: FeedActivityListener? = null
    /** 通知引导 */
    private var guideContainer: RelativeLayout? = null
    /** 通知显示 */
    private var guideShown = false
    /** 是否可见状态 */
    private var visibleState = false
    /** 转换到直播的Job */
    private var toLiveJob: Job? = null


    /**
     * Turns a ReplayFeed into a LiveFeed that carries the replay's author and the target relate
     * id, with fixed sn, usign and channel values. launchLiveFrom uses it to replace the replay
     * entry at the start position, so the jump opens that entry as a LiveFeed.
     */
    private fun buildLiveFeed(replay: ReplayFeed, relateId: String): LiveFeed {
        val liveFeed = LiveFeed()
        liveFeed.author = replay.author
        liveFeed.relateid = relateId
        liveFeed.setSn("123")
        val relay = Relay()
        relay.setUsign("123")
        relay.channel = "123"
        liveFeed.relay = relay
        return liveFeed
    }

    /**
     * Null means no enter or exit event has been sent yet, so the first call fires whichever value
     * it gets.
     */
    private var lastFollowShown: Boolean? = null

    /**
     * Sends an event only when the value changes. For the calls true, true, false, one enter event
     * and one exit event are sent.
     */
    private fun trackVisibility(show: Boolean) {
        if (lastFollowShown == show) return
        lastFollowShown = show
        if (show) {
            Finder.onEvent("follow_dynamic_enter")
        } else {
            Finder.onEvent("follow_dynamic_exit")
        }
    }

    /** 监听创建 */
    private val feedAdapterListenerLazy = lazy { createFeedAdapterListener() }

    /**
     * The lazy value makes setEmptyView and the adapter receive the same listener instance.
     */
    private fun getFeedAdapterListener() = feedAdapterListenerLazy.value

    /**
     * Adapter callbacks land in this ListenerImpl subclass, which is built with the tag, type and
     * page strings used for focus-page tracking.
     */
    private fun createFeedAdapterListener() =
            object : ListenerImpl("focus", "FOLLOW_DYNAMIC", "attention_page") {

                // Only shows a toast. The callers go on to start the detail activity anyway.
                private fun showEmptyToast(list: List<WatchItem>) {
                    if (list.isEmpty()) {
                        ToastUtils.showShort("\u52a8\u6001\u8be6\u60c5\u4e0d\u89c1\u4e86")
                    }
                }

                // A live action icon click hands the whole icon list to launchLiveFrom, which
                // fetches the neighbours around the clicked icon.
                override fun onActionClick(actionIcons: List<NewLiveFeed>, feed: NewLiveFeed, position: Int, view: View) {
                    launchLiveFrom(actionIcons, feed, position)
                }

                // Maps every adapter feed to a watch item and finds the clicked one by relateid,
                // which gives -1 when it is missing. The detail page also gets the loader's offset
                // and more flag and the relate ids currently in the adapter.
                override fun onVideoClick(focusFeed: BaseFocusFeed, v: View, seek: Int) {
                    val lists = adapter?.focusFeeds?.map {
                        it.toDynamicWatch()
                    } ?: emptyList()

                    showEmptyToast(lists)
                    val index = lists.indexOfFirst {
                        it.relateId == focusFeed.relateid
                    }
                    NewDynamicDetailActivity.start(requireContext(),
                            "new_sub_focus",
                            FinderEvents.DynamicExposureFrom.focusOn,
                            lists, index,
                            DynamicFeedParams(
                                    offset = dataLoader?.getOffset(),
                                    more = dataLoader?.isMore(),
                                    scene = "follow_rec",
                                    currentFeeds = (adapter?.getFeeds2()?.map {
                                        // The safe cast gives null when the mapped list is not an
                                        // ArrayList, and currentFeeds is then null.
                                        it.relateid
                                    } as? ArrayList<String>)
                            )
                    )
                    forwardDot(focusFeed.getRealFeed().newTjDot.content)
                }

                override fun onUserClick(actionIcon: NewDynamicCommonItem, position: Int, view: View) {
                    // The source parameters are added with "&", so the scheme is expected to
                    // already carry a query string.
                    JumpUtils.H5Inner
                            .create(actionIcon.scheme + "&first_source=\u5173\u6ce8&second_source=" + FinderEvents.DynamicExposureFrom.interested)
                            .start(requireContext())
                }

                // Writes the first and second source onto the real feed before jumpFocuse reads
                // it, with exposurePosition as the rank.
                override fun onFocusFeedClick(focusFeed: com.bralefen.bean.feed.BaseFocusFeed, v: View, exposurePosition: Int) {
                    focusFeed.getRealFeed().firstSource = "\u5173\u6ce8"
                    focusFeed.getRealFeed().secondSource = "\u5173\u6ce8\u4e3btab"
                    val focusRefreshType = "follow"
                    val type = "FOCUSES"
                    val entryPosition = -1
                    val sourceType = "\u5173\u6ce8"

                    ActivityJumpUtils.jumpFocuse(focusFeed.getRealFeed(), v.context, sourceType, type,
                            exposurePosition, focusRefreshType)

                }

                // Tags the feed with the focus page and defers to the base handling. Only for a
                // VoiceFeed whose base click returned true is the activity listener also told. The
                // base result is returned unchanged in every case.
                override fun onContentClick(focusFeed: BaseFocusFeed, v: View): Boolean {
                    focusFeed.fromPage = FinderEvents.DynamicInteractive.focusOn

                    val a = super.onContentClick(focusFeed, v)
                    if (focusFeed.getRealFeed() !is VoiceFeed) {
                        return a
                    }
                    if (a && activityListener != null) {
                        activityListener?.onVoiceFeedClick(focusFeed)
                    }
                    return a
                }

                // Same flow as onVideoClick: the feeds are mapped to watch items, the clicked
                // index is found by relateid, and the detail page is opened with the loader's
                // paging state.
                override fun onFeedOpen(focusFeed: BaseFocusFeed, v: View) {
                    val lists = adapter?.focusFeeds?.map {
                        it.toDynamicWatch()
                    } ?: emptyList()
                    showEmptyToast(lists)
                    val index = lists.indexOfFirst {
                        it.relateId == focusFeed.relateid
                    }
                    NewDynamicDetailActivity.start(requireContext(), "new_sub_focus",
                            FinderEvents.DynamicExposureFrom.focusOn,
                            lists, index,
                            DynamicFeedParams(
                                    offset = dataLoader?.getOffset(),
                                    more = dataLoader?.isMore(),
                                    scene = "follow_rec",
                                    currentFeeds = (adapter?.getFeeds2()?.map {
                                        it.relateid
                                    } as? ArrayList<String>)
                            )
                    )
                    forwardDot(focusFeed.getRealFeed().newTjDot.content)

                }

            }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        // Exposure is reported only once scrolling stops, not on every onScrolled frame.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                refreshVisibleItems()
            }
        }
    }

    /** 显示加载样式 */
    private fun setLoadingVisible(loading: Boolean) {
        // After destruction the loading view is left alone.
        if (isDestoryed) return
        if (loading) {
            loadingView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.GONE
        }
    }

    /** 跳转到直播 */
    private fun launchLiveFrom(allLiveFeeds: List<NewLiveFeed>, liveFeed: NewLiveFeed, originPosition: Int) {
        // Only one lookup runs at a time. While toLiveJob is active, further clicks are dropped,
        // and the finally block clears the job.
        val job = toLiveJob

        if (job != null && job.isActive) return
        val total = allLiveFeeds.size
        if (total <= 0) {
            return
        }
        // indexOf depends on equals. If the feed isn't found, the caller's position is used
        // instead.
        var position = allLiveFeeds.indexOf(liveFeed)
        if (position < 0) {
            position = originPosition
        }

        // 前后各拿38条
        val forwardLiveFeeds: List<NewLiveFeed> = if (position in 0..<total) {
            // Takes up to 38 items before the clicked one plus the clicked one itself. With total
            // 100 and position 50, forward covers indices 12..50 (39 items) and next covers 51..88
            // (38 items). With position 10, forward is 0..10 and next is 11..48.
            allLiveFeeds.subList(max(0, position - 38), position + 1)
        } else {
            emptyList()
        }
        val nextLiveFeeds: List<NewLiveFeed> = if (position in 0..<total) {
            allLiveFeeds.subList(position + 1, min(total, position + 39))
        } else {
            emptyList()
        }

        // Blank relate ids are dropped, so the request lists can be shorter than the windows.
        val forwardIds = forwardLiveFeeds.map {
            it.feed.relateId
        }.filter { it.isNotBlank() }
        val nextIds = nextLiveFeeds.map {
            it.feed.relateId
        }.filter { it.isNotBlank() }
        val target = liveFeed.feed.relateId
        // && binds tighter than ||. The toast shows when both id lists are empty, or when the
        // target id is blank.
        if (forwardIds.isEmpty() && nextIds.isEmpty() || target.isBlank()) {
            ToastUtils.showShort(StringUtilsLite.getString(R.string.g))
            return
        }
        // The job lives in lifecycleScope, so it is cancelled with the fragment's lifecycle.
        toLiveJob = lifecycleScope.launch {
            try {
                // The two requests run one after the other, forward first. If either returns null,
                // the jump is abandoned with a toast.
                val resultForward = NewRequestUtil.getFeedInfos(forwardIds)
                val resultNext = NewRequestUtil.getFeedInfos(nextIds)
                if (resultForward == null || resultNext == null) {
                    ToastUtils.showShort(StringUtilsLite.getString(R.string.Gd))
                    return@launch
                }
                // Forward results come before next results, so the clicked feed normally sits at
                // the end of the forward part. startPos takes the first match by relateid.
                val mutableList = (resultForward.feeds.orEmpty() + resultNext.feeds.orEmpty()).toMutableList()
                var startPos = -1
                for (i in mutableList.indices) {
                    if (mutableList[i].relateid == target) {
                        startPos = i
                        break
                    }
                }
                // startPos of -1 makes getOrNull return null, which ends in the toast below. A
                // ReplayFeed match is swapped in place for a built LiveFeed, so the stored list
                // and the jump feed agree.
                val jumpFeed = mutableList.getOrNull(startPos)?.let {
                    if (it is ReplayFeed) {
                        buildLiveFeed(it, target).also { liveFeed ->
                            mutableList[startPos] = liveFeed
                        }
                    } else {
                        it
                    }
                }

                if (jumpFeed == null) {
                    ToastUtils.showShort(StringUtilsLite.getString(R.string.g))
                    return@launch
                }
                // With no context (fragment detached) the jump is skipped silently.
                context?.let {
                    for (item in mutableList) {
                        item.firstSource = "\u5173\u6ce8"
                        item.secondSource = FinderEvents.DynamicExposureFrom.followOrFavorite
                    }
                    // The old load-more state under "focus" is cleared before the new list is
                    // stored under the same key. The pager then opens at rankNum, the index of the
                    // target in that list.
                    WatchesListLoadMoreManager.removeParams("focus")
                    WatchesPagerManager.getInstance().putFeeds("focus", mutableList)
                    val sourceType = "\u5173\u6ce8"
                    val entryPosition = -1
                    val rankNum = startPos
                    ActivityJumpUtils.jumpFocuse(jumpFeed as? BaseFocusFeed, it, sourceType, "FOCUSES", rankNum, "follow")
                }
            } finally {
                // Runs on success, early return, exception or cancellation, so the next click is
                // never blocked by a finished job.
                toLiveJob = null
            }
        }
    }

    /**
     * Error 1099 with a non-empty message shows that message. Every other failure, including 1099
     * with an empty message, shows the generic resource string.
     */
    override fun onDeleteFailed(errno: Int, msg: String) {
        setLoadingVisible(false)
        if (errno == 1099) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(activity, msg)
                return
            }
        }
        ToastUtils.showToastRes(activity, com.bralefen.baseui.R.string.d4)
    }

    /**
     * Hides the loading view that onDeleteStart showed, then drops the deleted item from the list.
     */
    override fun onDeleteSuccess(focusData: Any) {
        setLoadingVisible(false)
        listWrapper?.removeItem(focusData)
    }


    override fun onDeleteStart() {
        setLoadingVisible(true)

    }

    /**
     * Jumps to the top first, so the refreshed data is shown from its first item.
     */
    override fun onTabRefresh(isPhysical: Boolean) {
        layoutManager?.scrollToPositionWithOffset(0, 0)
        listWrapper?.refresh(isPhysical)
    }

    /** 回到顶部并刷新 */
    override fun refresh() {
        layoutManager?.scrollToPositionWithOffset(0, 0)
        listWrapper?.refresh(true)
        // Setting the flag makes the next completed layout report exposures, as handled in the
        // layout manager's onLayoutCompleted.
        dataChanged = true
    }


    /**
     * Also called at the end of every onViewCreated, so a recreated view picks up the current
     * block model.
     */
    fun applyCloudControl() {
        listWrapper?.setBlockConfig(CloudControlBlockManager.getBlockModel())
    }

    /**
     * Registers statistics before setVisibleState switches display on and reports the visible
     * items.
     */
    override fun onFragSelected() {
        super.onFragSelected()
        adapter?.registerStatistics()
        setVisibleState(true)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // firstSource is inherited state, set here before any view exists.
        firstSource = "\u52a8\u6001"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // greenrobot EventBus throws when a subscriber registers twice, hence the isRegistered
        // check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept and returned again when the view is recreated. Because of
        // that, the listWrapper guard in onViewCreated skips setup the second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_focus_new_dynamic, null)
        }
        return rootView
    }


    override fun onDestroy() {
        // Statistics are reported and the publish manager released before super.onDestroy;
        // unregistering comes after.
        adapter?.reportStatistics()
        publishManager?.release()
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity is used only if it implements these interfaces; otherwise the
        // fields stay null and their calls are skipped.
        activity?.run {
            if (this is FeedCommentHelper) {
                commentHelper = this
            }
            if (this is FeedActivityListener) {
                activityListener = this
            }
        }
    }

    override fun onEmptyViewJumpClick(v: View) {
        // Asks the tab host, over EventBus, to switch to tab index 0.
        EventBusManager.getInstance().getEventBus().post(TabEvent(0))

    }

    override fun onErrorViewRefreshClick(v: View) {
        listWrapper?.refresh()
    }


    override fun onPause() {
        super.onPause()
        setVisibleState(false)
    }

    override fun onResume() {
        super.onResume()
        // A null adapter gives null == 0, which is false, so the refresh only happens once an
        // adapter exists and holds nothing.
        if (adapter?.getDataCount() == 0) {
            emptyView?.visibility = View.GONE
            listWrapper?.refresh(false)
        }
        // Rebinds all rows on every resume.
        adapter?.notifyDataSetChanged()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Looked up on every view creation, unlike the one-time setup below.
        guideContainer = rootView?.findViewById(R.id.lH)

        // listWrapper is the marker for completed setup. Because rootView is reused, this block
        // runs once per fragment instance.
        if (listWrapper == null) {
            // 初始化List
            listWrapper = rootView?.findViewById(R.id.CN)
            // 背景颜色
            val bgColor = resources.getColor(com.bralefen.resources.R.color.A0)
            listWrapper?.getContentView()?.setBackgroundColor(bgColor)
            // EmptyView
            emptyView = rootView?.findViewById<View>(R.id.rg) as FeedEmptyView
            emptyView?.setListener(emptyViewListener)
            // 分割线
            val itemDecoration = NewDynamicItemDecoration()
            listWrapper?.setListener(this)
            recyclerView = listWrapper?.getRecyclerView()
            recyclerView?.addOnScrollListener(scrollListener)
            recyclerView?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            recyclerView?.isFocusable = true
            recyclerView?.isFocusableInTouchMode = true
            recyclerView?.setOnTouchListener { _, _ -> false }
            // The layout manager uses two spans, vertical. When layout completes after a data
            // change, and not during pre-layout, the first pass only clears firstLoad and later
            // passes call onLayoutRefresh. Both paths clear dataChanged and report exposures.
            layoutManager = object : RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(listWrapper, 2, StaggeredGridLayoutManager.VERTICAL) {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    super.onLayoutCompleted(state)
                    if (dataChanged && !state.isPreLayout) {
                        if (firstLoad) {
                            firstLoad = false
                        } else {
                            adapter?.onLayoutRefresh()
                        }
                        dataChanged = false
                        refreshVisibleItems()
                    }
                }

                override fun onRequestChildFocus(parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?): Boolean {
                    // Returning true tells RecyclerView the focus request is handled, so a focused
                    // recommend row does not scroll the list.
                    if (child is RecommendFollowView || child is RecommendProomView) {
                        return true
                    }
                    return super.onRequestChildFocus(parent, state, child, focused)
                }

            }

            listWrapper?.setEmptyView(emptyView, getFeedAdapterListener())

            // The auto-play controller listens to scrolling, and the recycler listener passes each
            // recycled holder to both the controller and the feed state manager.
            val controller = VideoAutoPlayController().apply {
                setOnPlayListener { }
            }
            recyclerView?.addOnScrollListener(controller)


            val linearFeedStateManager = LinearFeedStateManager()

            recyclerView?.setRecyclerListener { holder ->
                controller.onViewRecycled(holder)
                linearFeedStateManager.onViewRecycled(holder)
            }

            // Adapter
            adapter = NewExploreFocusAdapter(activity, "focus", getFeedAdapterListener(), listWrapper, linearFeedStateManager, bgColor).apply {
                setHasStableIds(false)
            }
            adapter?.setStatisticsDisplayed(visibleState)
            adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Only a full onChanged sets dataChanged. The range callbacks below only call
                // super, so inserts or removals alone do not trigger the layout-time exposure
                // pass.
                override fun onChanged() {
                    super.onChanged()
                    dataChanged = true
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    super.onItemRangeChanged(positionStart, itemCount)
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount)
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    super.onItemRangeRemoved(positionStart, itemCount)
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                    super.onItemRangeChanged(positionStart, itemCount, payload)
                }
            })
            adapter?.setPublishListener(object : NewExploreFocusAdapter.AdapterPublishListener {
                // Each data size change makes the publish manager refresh its tasks, if one
                // exists.
                override fun onDataSizeChanged(dataSize: Int) {
                    if (publishManager != null)
                        publishManager?.refreshPublishTasks()
                }

                override fun onEmptyStateChanged(isEmpty: Boolean) {
                    listWrapper?.updatePublishState()
                }
            })
            dataLoader = NewExploreFocusDataLoader()
            // The saved filter is read under its key with default 0 and given to the wrapper
            // before setup.
            filterValue = PreferenceManagerLite.getInt("focus_filter_value_key", 0)
            listWrapper?.setFilterValue(filterValue)
            // setup receives the layout manager, adapter, loader and decoration together, after
            // the listeners above are attached.
            listWrapper?.setup(layoutManager, adapter, dataLoader, itemDecoration)
            listWrapper?.initEmptyView()
            listWrapper?.getEmptyView()?.setEmptyText(StringUtils.getString(R.string.w5))

            loadingView = rootView?.findViewById(R.id.qL)

            // 发布管理
            if (publishManager == null) {
                // When the publish manager fires its callback, the list refreshes without the
                // physical flag after a 500 ms delay in lifecycleScope.
                publishManager = NewFocusPublishManager(rootView as RelativeLayout?) {
                    lifecycleScope.launch {
                        delay(500)
                        listWrapper?.refresh(false)
                    }
                }
            }
            publishManager?.attachAdapter(adapter)
        }


        // Child mode adds its page view only if the reused root has none yet, which keeps a
        // recreated view from stacking copies.
        if (PreferenceManagerLite.isChildModeOn() && rootView != null &&
                (0 until (rootView as ViewGroup).childCount).none { (rootView as ViewGroup).getChildAt(it) is ChildModePageView }) {
            val pageView = ChildModePageView(context)
            pageView.setTips(StringUtilsLite.getString(com.bralefen.baseui.R.string.x0, getString(R.string.F3)))
            (rootView as ViewGroup).addView(pageView)
        }
        applyCloudControl()

    }

    /**
     * The from argument is not read; this only re-reports visible items.
     */
    private fun onSwitchRefresh(from: String) {
        refreshVisibleItems()
    }

    /** 隐藏通知引导 */
    fun hideGuideView() {
        guideContainer?.visibility = View.GONE
    }

    /** 设置可见状态 */
    fun setVisibleState(visible: Boolean) {
        // The flag is stored even before an adapter exists, so onViewCreated can pass it on
        // through setStatisticsDisplayed.
        visibleState = visible
        adapter?.setStatisticsDisplayed(visible)
        if (visible) {
            onSwitchRefresh("")
        }
        trackVisibility(visible)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(focusBean: DeleteFocusInfo?) {
        // Removes the item only when both the event and its focusInfo are non-null.
        focusBean?.focusInfo?.let {
            listWrapper?.removeItem(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: DeleteBaseInfo?) {
        info?.let {
            listWrapper?.removeItem(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        val type = userBean.type
        if (type == 46) {
            if (!stopped) {
                ToastUtils.showMessage(activity, StringUtils.getString(R.string.A3), false)
            }
        } else if (type == 15) {
            refresh()
        }
    }

    /**
     * Starts as true, so a type-46 message is suppressed until onStart has run.
     */
    private var stopped = true

    override fun onStart() {
        super.onStart()
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }


    /**
     * Type 0 switches a MainActivity to tab 1, and type 1 asks a JumpTab activity for the "live"
     * tab. Other types, and hosts that don't match, do nothing.
     */
    private val emptyViewListener = FeedEmptyView.Listener { view, type ->
        when (type) {
            0 -> {
                val currentActivity = activity
                if (currentActivity != null) {
                    if (currentActivity is MainActivity) {
                        currentActivity.switchToTab(1)
                    }
                }
            }
            1 -> {
                val currentActivity = activity
                if (currentActivity is FeedFragment.JumpTab) {
                    currentActivity.jumpTab("live")
                }
            }
        }
    }

    private fun forwardDot(content: String) {
    }

    /**
     * 给feed列表的adapter使用
     */
    abstract inner class ListenerImpl(
            tag: String?, fromType: String?, fromPage: String?) : LinearFeedListenerImpl(tag, fromType, fromPage), NewExploreFocusAdapter.Listener {

        /**
         * 检测用户是否在播，在播进直播间，否则进个人页
         */
        private fun checkLiveAndJump(context: Context, uid: String?, relateId: String, from: String?, secondSource: String?,
                                     rankNum: Int) {
            // A null uid is checked as an empty string. A failed check or a user who is not live
            // opens the profile. A live user has the live feed tagged with rank and sources, then
            // the live room opens with the deep-link source if one exists, otherwise
            // "video_guide".
            val checkLiveUseCase = CheckUserIsLivingUseCase()
            checkLiveUseCase.check(uid ?: "") { either ->
                either.fold({ failure ->
                    openProfile(context, uid)
                }, { living ->
                    if (living.isLiving()) {
                        // 在播
                        Objects.requireNonNull(living.getLiveFeed()).positionInList = rankNum
                        val extra = living.getLiveFeed()
                        extra?.firstSource = "\u5173\u6ce8"
                        extra?.secondSource = secondSource
                        extra?.rankNum = rankNum

                        if (BaseDeepLinkManager.hasDeepLink()) {
                            ActivityJumpUtils.jumpLiveActivity(context, extra, "\u5173\u6ce8", secondSource,
                                    rankNum, BaseDeepLinkManager.source, false)
                        } else {
                            ActivityJumpUtils.jumpLiveActivity(context, extra, "\u5173\u6ce8", secondSource,
                                    rankNum, "video_guide", false)
                        }

                    } else {
                        openProfile(context, uid)
                    }
                }
                )
            }
        }

        private fun openProfile(context: Context, uid: String?) {
            // Logged-out users are sent to login instead, and only when the context is an
            // Activity. Either way, no profile opens.
            if (!UserUtilsLite.isLogin()) {
                if (context is Activity) {
                    ActivityJumpUtils.jumpLoginActivity(context)
                }
                return
            }
            PersonalActivity.start(context, uid, fromPage, 0)
        }

        override fun onTagBannerClick(position: Int, tagBannerItem: TagBannerItem) {
            // Banners with an empty target do nothing.
            if (!TextUtils.isEmpty(tagBannerItem.target)) {
                JumpUtils.H5Inner.create(tagBannerItem.target).start(mContext)
            }
        }

        override fun onAvatarClick(uid: String?, v: View, secondSource: String?, exposurePosition: Int) {
            // Avatar clicks use exposurePosition as the rank passed on to the live room.
            checkLiveAndJump(v.context, uid, "",
                    "page_focus_tab", secondSource, exposurePosition)
        }

        override fun onRecommendUserShow(user: RecommendUser, v: View, exposurePosition: Int) {
        }
    }

    private fun scrollToTop() {
        // Ignored while the wrapper is refreshing. Otherwise it jumps to the top and refreshes the
        // publish tasks.
        listWrapper?.let {
            if (it.isRefreshing()) {
                return
            }
            layoutManager?.scrollToPositionWithOffset(0, 0)
            publishManager?.refreshPublishTasks()
        }
    }

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            // Opens system notification settings and records the time only if the guide was shown
            // in this fragment, otherwise 0.
            R.id.fH -> {
                SystemSettingsUtils.openNotificationSettings(v.context)
                NotificationGuideManager.getInstance().setOpenSettingTime(if (guideShown) System.currentTimeMillis() else 0L)
            }

            R.id.gH -> {
                // Hides the guide and records the close time under the same "_type_focus" key that
                // shouldShow checks.
                hideGuideView()
                NotificationGuideManager.getInstance().setCloseTime("_type_focus", System.currentTimeMillis())
            }

        }
    }

    override fun onClick(v: View) {

    }

    fun scrollToTopDeferred() {
        // Does nothing until setup has created publishManager. The scroll is posted, so it runs
        // after the current layout pass.
        if (publishManager != null) {
            listWrapper?.let {
                it.post { scrollToTop() }
            }

        }
    }

    /** 显示通知引导 */
    private fun showNotificationGuide(data: NotificationGuideManager.NotificationSettingData) {
        try {
            // The container is cleared first, so repeated calls show a single guide. Any inflation
            // or lookup failure is only printed.
            guideContainer?.visibility = View.VISIBLE
            guideContainer?.removeAllViews()
            guideShown = true
            val guideView = LayoutInflater.from(context).inflate(R.layout.layout_notification_guide_focus, null)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
            guideContainer?.addView(guideView, ViewGroup.LayoutParams(-1, -2))
            guideView.findViewById<View>(R.id.fH).setOnClickListener(clickListener)
            guideView.findViewById<View>(R.id.gH).setOnClickListener(clickListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showNotificationGuideIfNeeded() {
        // The guide is considered only when app notifications are off. The manager then decides
        // and delivers data asynchronously to showNotificationGuide.
        if (!ImChatUitl.isNotificationEnabled(AppEnvLite.getContext())) {
            NotificationGuideManager.getInstance().run {
                if (shouldShow("_type_focus")) {
                    getSettingData(::showNotificationGuide)
                }
            }
        }
    }

    private fun refreshVisibleItems() {
        try {
            // The staggered manager returns one position per span. The minimum of the firsts and
            // the maximum of the lasts span the visible range: firsts [4,5] and lasts [9,8] report
            // 4 through 9. Exceptions are swallowed.
            val first = layoutManager?.findFirstVisibleItemPositions(null)?.minOrNull() ?: 0
            val last = layoutManager?.findLastVisibleItemPositions(null)?.maxOrNull() ?: 0
            for (i in first..last) {
                adapter?.reportExposure(i)
            }
        } catch (ignore: Exception) {

        }
    }


    /**
     * Read by the layout manager created in onViewCreated. It starts true so the first
     * data-changed layout skips onLayoutRefresh.
     */
    private var firstLoad = true


}
