/*
 * Hosts the square screen: a pull-to-refresh layout around an app bar that holds a Compose
 * news/topic header, a rolling chat message and a two-page pager of feed fragments. Every refresh
 * request ends in HomeSquareViewModel.refresh, and the collected HomeSquareViewState drives the
 * header content, the roll message, the refresh spinner and failure toasts. A physical bottom-tab
 * tap stores a pendingPresentation and starts the layout's refreshing, which reaches
 * onRefreshTriggered. If the header resets while that presentation is still stored,
 * retryPendingRefresh is posted to either start it again or drop it. Resume, hidden and
 * user-visible-hint changes all go through syncVisibleState, and EventBus events trigger silent
 * refreshes.
 */
package com.bralefen.main.exploretag.feeds.container

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.ViewPager
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.astuetz.PagerSlidingTabStripEx
import com.google.android.material.appbar.AppBarLayout
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.finder.Finder
import com.bralefen.home.R as HomeR
import com.bralefen.home.autorefresh.MainAutoRefreshInfo
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.main.TabFragListener
import com.bralefen.main.exploretag.hotnewfeeds.ExploreSquareFeedsFragment
import com.bralefen.main.exploretag.news.HjStarNewsActivity
import com.bralefen.main.exploretag.worldchat.SquareWorldChatFragment
import com.bralefen.main.feed.stagged.component.RecyclerViewHeader
import com.bralefen.manager.EventBusManager
import com.bralefen.profile.views.NoScrollWithParentViewPager
import com.bralefen.resources.utils.Resource
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.MarqueeTextView
import com.bralefen.voice.VoicePlayViewCloseEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * View references are nulled in onDestroyView, while the fragment-scoped view model keeps the
 * screen state across view recreation.
 */
class HomeSquareFragment : BaseFragment(), HomeSquareOwner, AppBarOffsetAware, TabFragListener {

    private var swipeLayout: SwipeToLoadLayout? = null
    private var recyclerHeader: RecyclerViewHeader? = null
    private var appBarLayout: AppBarLayout? = null
    private var viewPager: ViewPager? = null
    private var newsComposeView: ComposeView? = null
    private var rollContainer: View? = null
    private var rollTitleView: TextView? = null
    private var rollContentView: MarqueeTextView? = null
    /**
     * Zero unless initTopMargin ran before onViewCreated; when nonzero, onViewCreated adds it to
     * the top inset to get the swipe layout's top margin.
     */
    private var headerTopMargin: Int = 0
    /**
     * One-shot refresh presentation, set by onBottomTabRefresh and taken by onRefreshTriggered or dropped by
     * retryPendingRefresh. While it is set, handleViewState leaves the layout alone.
     */
    private var pendingPresentation: SquareRefreshPresentation? = null

    private val viewModel: HomeSquareViewModel by viewModels()
    private val tabKeys = listOf("hot", "new")
    /**
     * Read inside the Compose content, so assigning it in handleViewState recomposes the header;
     * null draws nothing.
     */
    private val newsState = mutableStateOf<NewsAndTopic?>(null)
    /**
     * Latest app bar offset from appBarOffsetListener, -1 before the first callback and after
     * onDestroyView; returned by getAppBarOffset and passed to shouldAutoRefresh.
     */
    private var verticalOffset: Int = -1
    /**
     * refreshId whose start was last handled, so the app bar expansion and VoicePlayViewCloseEvent
     * happen once per refresh even though the same state can be collected many times.
     */
    private var lastRollId = -1L
    /**
     * One shared instance so onDestroyView can remove a posted retry with removeCallbacks.
     */
    private val refreshRunnable = Runnable { retryPendingRefresh() }
    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { _, offset ->
        verticalOffset = offset
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life, not the view's, so the handlers below touch
        // only the view model and never views.
        EventBusManager.getInstance().getBus().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_home_square, container, false)

    override fun onDestroy() {
        EventBusManager.getInstance().getBus().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(user: UserBean) {
        // For user events of type 15 or 2, the view model is switched to the current user id
        // (empty string when there is none) before the silent refresh, so the refresh runs for
        // that account.
        if (user.type == 15 || user.type == 2) {
            viewModel.switchAccount(UserUtilsLite.getUserId().orEmpty())
            viewModel.refresh(SquareRefreshPresentation.SILENT)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: MainAutoRefreshInfo) {
        viewModel.refresh(SquareRefreshPresentation.SILENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load-more is turned off, and every refresh the layout triggers is routed to
        // onRefreshTriggered, which picks the presentation.
        swipeLayout = view.findViewById<SwipeToLoadLayout>(R.id.swipe_to_load_layout).apply {
            setLoadMoreEnabled(false)
            Y { canRefresh() }
            setOnRefreshListener { onRefreshTriggered(this) }
            if (headerTopMargin != 0) {
                val baseTopMargin = GlobalFunctionsLite.getTopInset(this)
                val marginLayoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = headerTopMargin + baseTopMargin
                }
                layoutParams = marginLayoutParams
            }
        }
        recyclerHeader = view.findViewById<RecyclerViewHeader>(R.id.swipe_refresh_header).apply {
            setContentTrigger(object : SwipeTrigger {
                override fun onRelease() = Unit
                override fun onMove(y: Int, isComplete: Boolean, automatic: Boolean) = Unit
                override fun onComplete() = Unit

                override fun onPrepare() = Unit

                // When the header finishes resetting while a bottom-tab presentation is still
                // stored, the retry is posted rather than run inline, so it runs after the reset
                // has finished.
                override fun onReset() {
                    if (pendingPresentation != null) {
                        swipeLayout?.post(refreshRunnable)
                    }
                }
            })
        }
        appBarLayout = view.findViewById<AppBarLayout>(R.id.app_bar_layout).apply {
            addOnOffsetChangedListener(appBarOffsetListener)
        }
        newsComposeView = view.findViewById<ComposeView>(R.id.news_topic_compose).apply {
            // Ties the composition to the view tree lifecycle, matching the view references that
            // onDestroyView drops.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val data = newsState.value ?: return@setContent
                NewsAndTopicListView(
                    items = data,
                    newsClick = {
                        if (requireLogin()) {
                            HjStarNewsActivity.start(requireContext())
                        }
                    },
                    newsItemClick = { url ->
                        if (requireLogin()) {
                            JumpUtils.H5Inner.of(url).start(requireContext())
                        }
                    },
                    topicClick = { url ->
                        if (requireLogin()) {
                            JumpUtils.H5Inner.of(url).start(requireContext())
                        }
                    },
                    dynamicRankClick = { url ->
                        if (requireLogin()) {
                            JumpUtils.H5Inner.of(url).start(requireContext())
                        }
                    },
                )
            }
        }
        val pagerTitles = listOf(
            StringUtils.getString(R.string.square_tab_hot),
            StringUtils.getString(R.string.square_tab_new),
        )
        viewPager = view.findViewById<NoScrollWithParentViewPager>(R.id.square_view_pager).apply {
            // The pager does not restore its own saved state; its position is set below from the
            // view model's selectedScene.
            isSaveEnabled = false
            offscreenPageLimit = 1
            setScrollable(false)
            // Only the visible page is resumed; page 0 gets the hot title and rank name, page 1
            // the focus ones, plus its own title and tab key.
            adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int) = ExploreSquareFeedsFragment.newInstanceWithCategory(
                    if (position == 0) ExploreSquareFeedsFragment.hotTitle else ExploreSquareFeedsFragment.focusTitle,
                    if (position == 0) ExploreSquareFeedsFragment.hotRankName else ExploreSquareFeedsFragment.focusRankName,
                    pagerTitles[position],
                    tabKeys[position]
                )

                override fun getCount(): Int = tabKeys.size

                override fun getPageTitle(position: Int): CharSequence = pagerTitles[position]
            }
            // Set before the page listener is added, so restoring the position does not report a
            // tab change to selectTab.
            setCurrentItem(tabKeys.indexOf(viewModel.viewState.value.selectedScene), false)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // User page changes report the tab key, for example position 1 reports "new".
                    viewModel.selectTab(tabKeys[position])
                }
            })
        }
        view.findViewById<PagerSlidingTabStripEx>(R.id.square_tab_strip).apply {
            O(viewPager)
            B(true)
            J(HomeR.drawable.square_tab_indicator)
            A(true)
            M(DisplayUtils.dpToPx(20F))
            setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            H { position: Int -> onTabSelected(position) }
        }
        rollContainer = view.findViewById(R.id.roll_message_layout)
        // Opens world chat, or the login screen when logged out.
        rollContainer?.setOnClickListener(::onWorldChatClick)
        rollTitleView = view.findViewById(R.id.roll_message_name)
        rollContentView = view.findViewById(R.id.roll_message_content)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again each time it
            // returns, so handleViewState only runs while views exist.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.viewState.collect(::handleViewState)
            }
        }
    }

    override fun onDestroyView() {
        // Deactivates the view model, removes every listener, trigger and posted retry, drops the
        // pending presentation and resets verticalOffset and lastRollId, so a recreated view
        // starts with no leftover refresh state.
        viewModel.setActive(false)
        appBarLayout?.removeOnOffsetChangedListener(appBarOffsetListener)
        recyclerHeader?.setContentTrigger(null)
        swipeLayout?.removeCallbacks(refreshRunnable)
        swipeLayout?.setOnRefreshListener(null)
        swipeLayout?.Y(null)
        pendingPresentation = null
        viewPager?.clearOnPageChangeListeners()
        viewPager?.adapter = null
        swipeLayout = null
        recyclerHeader = null
        appBarLayout = null
        viewPager = null
        newsComposeView = null
        rollContainer = null
        rollTitleView = null
        rollContentView = null
        verticalOffset = -1
        lastRollId = -1L
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each visibility change recomputes the combined flag instead of passing its own.
        syncVisibleState()
        Finder.onEvent("square_page_enter")
    }

    override fun onPause() {
        // Deactivates without rechecking the other visibility conditions.
        viewModel.setActive(false)
        Finder.onEvent("square_page_exit")
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        syncVisibleState()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the fragment is added, when the view model must not yet be
        // updated.
        if (isAdded) {
            syncVisibleState()
        }
    }

    override fun getAppBarOffset(): Int = verticalOffset

    override fun updateVisibleState() {
        syncVisibleState()
    }

    /**
     * A non-physical tap only refreshes silently. A physical tap scrolls to the scene, expands the
     * app bar without animation, then starts a header refresh unless one is already pending, or
     * the layout is already refreshing for a header refresh or for a scroll request with a refresh
     * id. Example: two quick taps; the second sees pendingPresentation set and returns.
     */
    override fun onBottomTabRefresh(isPhysical: Boolean) {
        if (!isPhysical) {
            viewModel.refresh(SquareRefreshPresentation.SILENT)
            return
        }
        viewModel.scrollToScene()
        appBarLayout?.setExpanded(true, false)
        val layout = swipeLayout ?: return
        if (pendingPresentation != null) return
        val state = viewModel.viewState.value
        if (layout.isRefreshing && (state.refreshPresentation?.showsRefreshHeader == true || state.scrollRequest?.refreshId != null)) {
            return
        }
        // Stored before setRefreshing so onRefreshTriggered uses BOTTOM_TAB instead of PULL; if
        // refresh is disabled it stays stored until retryPendingRefresh or onDestroyView clears
        // it.
        pendingPresentation = SquareRefreshPresentation.BOTTOM_TAB
        if (layout.isRefreshEnabled) {
            layout.setRefreshing(true)
        }
    }

    fun refreshSilently() {
        viewModel.refresh(SquareRefreshPresentation.SILENT)
    }

    fun initTopMargin() {
        // Only takes effect when called before onViewCreated, which is where the margin is
        // applied.
        headerTopMargin = Resource.dpToPx(44)
    }

    private fun onTabSelected(position: Int) {
        val pager = viewPager
        // Tapping the tab that is already selected refreshes silently; any other tab switches
        // pages without animation.
        if (pager != null && position == pager.currentItem) {
            refreshSilently()
        } else {
            viewPager?.setCurrentItem(position, false)
        }
    }

    private fun onWorldChatClick(view: View) {
        if (!UserUtilsLite.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(requireActivity())
        } else {
            SquareWorldChatFragment.newInstance().show(childFragmentManager, "SquareWorldChatFragment")
        }
    }

    private fun canRefresh(): Boolean =
        viewModel.shouldAutoRefresh(verticalOffset)

    private fun onRefreshTriggered(layout: SwipeToLoadLayout) {
        // The stored presentation is used at most once and cleared before refreshing, so a later
        // header reset will not retry it; user pulls default to PULL.
        val presentation = pendingPresentation ?: SquareRefreshPresentation.PULL
        pendingPresentation = null
        val accepted = viewModel.refresh(presentation)
        // If the refresh is rejected, setRefreshing(false) is not called while a header refresh runs or a
        // scroll waits for layout, since those still own the header.
        if (!accepted) {
            if (viewModel.viewState.value.refreshPresentation?.showsRefreshHeader != true &&
                viewModel.viewState.value.scrollRequest?.phase != SquareScrollPhase.WAIT_LAYOUT
            ) {
                layout.setRefreshing(false)
            }
        }
    }

    private fun handleViewState(state: HomeSquareViewState) {
        newsState.value = state.top
        showRollMessage(state.roll)
        // Runs once per refresh id while refreshing; only presentations that show the header
        // expand the app bar.
        if (state.refreshing && lastRollId != state.refreshId) {
            lastRollId = state.refreshId
            if (state.refreshPresentation?.showsRefreshHeader == true) {
                appBarLayout?.setExpanded(true, false)
            }
            EventBusManager.getInstance().getBus().post(VoicePlayViewCloseEvent())
        }
        val layout = swipeLayout
        // setRefreshing(false) is called only when nothing is queued, any scroll has completed and no header
        // refresh is running.
        if (layout != null &&
            pendingPresentation == null &&
            state.scrollRequest.let { it == null || it.phase == SquareScrollPhase.COMPLETE } &&
            !(state.refreshing && state.refreshPresentation?.showsRefreshHeader == true) &&
            layout.isRefreshing
        ) {
            layout.setRefreshing(false)
        }
        // A positive count from consumeFeedCount for this failureId shows a toast; a count of 3
        // picks the first message, any other positive count the second.
        val feedCount = viewModel.consumeFeedCount(state.failureId)
        if (feedCount > 0) {
            ToastUtils.show(
                if (feedCount == 3) "刷新失败，请重试" else "部分内容刷新失败，请重试"
            )
        }
    }

    private fun showRollMessage(message: SquareRollMessage?) {
        // A non-empty nickname is shortened by StringUtils.ellipsize with length 3 and followed by
        // a colon; otherwise a fixed title is shown.
        rollTitleView?.text = message?.nickname?.takeIf(String::isNotEmpty)?.let { "${StringUtils.ellipsize(it, 3, true)}：" } ?: "最近大家在聊："
        val content = message?.content?.takeIf(String::isNotEmpty)?.let(EmojiHelper.getInstance()::buildEmojiText)
        // Falls back to the summary when the content is missing, empty or builds to empty emoji
        // text; the container is hidden when neither gives text.
        val visibleContent = content?.takeUnless(CharSequence::isEmpty) ?: message?.summary
        rollContentView?.text = visibleContent
        rollContainer?.visibility = if (visibleContent.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun requireLogin(): Boolean {
        if (UserUtilsLite.isLoggedIn()) return true
        JumpActivityUtils.jumpToLogin(requireActivity())
        return false
    }

    private fun syncVisibleState() {
        // Active only while resumed, not hidden and visible to the user, together with the current
        // account id.
        viewModel.setActive(
            value = isResumed && !isHidden && userVisibleHint,
            accountId = UserUtilsLite.getUserId().orEmpty(),
        )
    }

    private fun retryPendingRefresh() {
        // If no scroll request remains, the stored presentation is dropped; otherwise a
        // still-stored one restarts refreshing, which leads back to onRefreshTriggered.
        val layout = swipeLayout ?: return
        if (viewModel.viewState.value.scrollRequest == null) {
            pendingPresentation = null
            return
        }
        if (pendingPresentation == null) return
        if (layout.isRefreshEnabled) {
            layout.setRefreshing(true)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeSquareFragment = HomeSquareFragment()
    }
}
