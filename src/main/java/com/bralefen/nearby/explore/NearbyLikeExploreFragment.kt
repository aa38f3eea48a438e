/*
 * Shows one category's nearby live feeds in a staggered grid, where liking a card swaps in the
 * next queued feed and restarts playback for the cards on screen. The category travels in the
 * arguments built by newInstance and goes to the view model in onCreate. A NearbyContext published
 * by the filter view model scrolls the list to the top and reloads it whenever it changes. The
 * adapter reaches the fragment only through the callbacks bundled in listener. Resume state, view
 * lifecycle events and refresh callbacks decide when the auto-play controller plays or pauses, and
 * an event-bus subscription held from onCreate to onDestroy reloads the list on some user events.
 */
package com.bralefen.nearby.explore

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.base.permission.PermissionManager
import com.bralefen.baseui.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.cloudcontrolblock.manager.CloudControlBlockManager
import com.bralefen.hailiao.HailiaoTipsView
import com.bralefen.hailiao.manager.HailiaoManager
import com.bralefen.home.channels.hot.StaggeredLiveAutoPlayController
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.manager.EventBusManager
import com.bralefen.nearby.explore.viewholder.LocationLikeViewHolder
import com.bralefen.nearby.explore.viewholder.NearbyLiveFeedHolder
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilterManger
import com.bralefen.nearby.filter.SharedFilterViewModel
import com.bralefen.resources.utils.Resource
import com.bralefen.user.bean.UserBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 附近喜欢 Tab
 */
class NearbyLikeExploreFragment : MvvmRlwFragment<NearbyLikeExplore, NearbyLikeExploreAdapter,
        StaggeredGridLayoutManager, NearbyLikeExploreViewModel>(), TabFragListener {

    companion object {
        private const val KEY_CATEGORY = "key_category"

        @JvmStatic
        fun newInstance(category: HjFeedCategoryItemSub): NearbyLikeExploreFragment {
            // Arguments are attached before the fragment is returned, so the lazy category read
            // can find them, and the framework restores arguments when it recreates the fragment.
            return NearbyLikeExploreFragment().also { fragment ->
                fragment.arguments = Bundle().apply {
                    putParcelable(KEY_CATEGORY, category)
                }
            }
        }
    }

    private var headTipsView: HailiaoTipsView? = null
    /**
     * 当前Fragment是否展示过
     */
    private var fragmentShown: Boolean = false
    /**
     * Set true in onResume and false in onPause; isResumedOrVisible reads it together with the
     * lifecycle state.
     */
    private var resumed: Boolean = false
    /**
     * The first read happens in onCreate; a missing argument or key fails on the non-null
     * assertion instead of yielding null.
     */
    private val category: HjFeedCategoryItemSub by lazy {
        BundleCompat.getParcelable(requireArguments(), KEY_CATEGORY, HjFeedCategoryItemSub::class.java)!!
    }

    private val edgePadding = Resource.dpToPx(10)
    private val itemHorizontalSpacing = Resource.dpToPx(5)
    private val itemBottomSpacing = Resource.dpToPx(5)
    /**
     * Each item's decoration adds itemHorizontalSpacing on its right, so the list's right padding
     * is reduced by that amount: 10dp − 5dp = 5dp, plus the 5dp item offset, matches the 10dp left
     * edge.
     */
    private val rightPadding = edgePadding - itemHorizontalSpacing

    /**
     * Created with the default viewModels() owner, so this instance belongs to this fragment.
     */
    private val sharedFilterViewModel by viewModels<SharedFilterViewModel>()

    /**
     * Bound member references are passed rather than values, so every call from the adapter reads
     * the fragment's state at that moment.
     */
    private val listener: NearbyLikeExploreListenerImpl = NearbyLikeExploreListenerImpl(
        ::updateLocationPermission,
        ::onLiveFeedsSwapped,
        ::canLoadMore,
        ::isFragmentResumed,
        ::isLoading
    )

    private val autoPlayController: StaggeredLiveAutoPlayController by lazy {
        StaggeredLiveAutoPlayController(
            requireContext(),
            ::isResumedOrVisible
        )
    }

    private var firstLoad: Boolean = true

    /**
     * True if either the manual flag or the lifecycle reports RESUMED.
     */
    private fun isResumedOrVisible(): Boolean {
        return resumed || lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    private fun onFragmentShown(from: String) {
        "fragmentShowed from: $from"
        fragmentShown = true
    }

    /**
     * Reports permission as granted if the adapter says so or a fresh system check finds it.
     */
    private fun updateLocationPermission(hasLocationPermission: Boolean) {
        sharedFilterViewModel.updateLocationPermission(
            hasLocationPermission || PermissionManager().hasLocationPermission(requireContext())
        )
    }

    /**
     * 点击item 喜欢按钮
     */
    private fun onLiveFeedsSwapped(myLiveFeed: LiveFeed, otherLiveFeed: LiveFeed, isPrimary: Boolean) {
        // The activity is passed as a function, so the view model looks it up when needed and may
        // get null after detach.
        viewModel.onLiveLikeClicked(myLiveFeed, otherLiveFeed, ::getHostActivity)
        updateVisibleLikeHolders(isPrimary)
    }

    private fun getHostActivity(): Activity? {
        return activity
    }

    private fun canLoadMore(): Boolean {
        return viewModel.hasQueuedFeeds()
    }

    private fun isFragmentResumed(): Boolean {
        return isResumedOrVisible()
    }

    private fun isLoading(): Boolean {
        return viewModel.nearbyContext.locationGranted
    }

    /**
     * The new context replaces the old one, then the list jumps to position 0 and reloads, so any
     * context change restarts the feed from the top.
     */
    private fun onNearbyContextChanged(nearbyContext: NearbyContext) {
        val oldNearbyContext = viewModel.nearbyContext
        val old = oldNearbyContext.locationGranted
        val current = nearbyContext.locationGranted
        viewModel.nearbyContext = nearbyContext
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        mListViewWrapper.refresh(false, true)
    }

    /**
     * Takes the next queued feed from the view model and stores it as the primary feed when
     * rightSide is true, or as the secondary feed otherwise. It then rebinds the
     * NearbyLiveFeedHolder views that are fully visible. Returns early if there are no feeds yet,
     * no RecyclerView, or a layout manager that is not staggered.
     */
    private fun updateVisibleLikeHolders(rightSide: Boolean) {
        val liveFeeds = viewModel.liveFeeds ?: return
        val newFeed = viewModel.pollNextFeed()

        val bindLeft = rightSide
        val bindRight = !rightSide

        if (rightSide) {
            newFeed?.let { liveFeeds.primaryFeed = it }
        } else {
            newFeed?.let { liveFeeds.secondaryFeed = it }
        }

        val recyclerView =
            mListViewWrapper.recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as? StaggeredGridLayoutManager ?: return

        val pos = layoutManager.findFirstCompletelyVisibleItemPositions(null)
        "onLiveLikeClicked() called positions:$pos"
        // These calls return one position per span. min() and max() take the outer bounds
        // across spans.
        val startPosition = layoutManager.findFirstCompletelyVisibleItemPositions(null).min()
        // Example: first positions [2, 3] and last positions [5, 6] give the range 2..6.
        val endPosition = layoutManager.findLastCompletelyVisibleItemPositions(null).max()
        val range = startPosition..endPosition
        // Stops when the start exceeds the end, so no holder is touched.
        if (range.isEmpty()) {
            return
        }
        val spanCount = layoutManager.spanCount
        // One flag per span, all starting false; the loop below checks a span's flag before
        // touching its holder.
        val findPlay = MutableList(spanCount) { false }

        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val lp =
                child.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            // Views without staggered layout params get -1, which is outside findPlay.indices, so
            // they are skipped.
            val spanIndex = lp?.spanIndex ?: -1
            val holder = recyclerView.findContainingViewHolder(child)
            "index:$i,spanIndex:$spanIndex,findPlay:${findPlay.joinToString(",")}"
            if (spanIndex in findPlay.indices && !findPlay[spanIndex] && holder is NearbyLiveFeedHolder && holder.layoutPosition in range) {
                // With a new feed, the player on the replaced side is recycled: the left one when
                // the primary feed changed, otherwise the right one. The holder is then rebound to
                // both feeds and auto-play restarts. Without a new feed, the holder's playback
                // just stops.
                newFeed?.run {
                    if (bindLeft) {
                        holder.recycleLeftPlayer(autoPlayController)
                    }
                    if (bindRight) {
                        holder.recycleRightPlayer(autoPlayController)
                    }
                    holder.bindFeeds(liveFeeds)
                    autoPlayController.autoPlay()
                } ?: holder.stopAutoPlay()
            }
        }
    }

    private fun playVisibleFeed() {
        autoPlayController.autoPlay()
    }

    /**
     * 创建的ViewModel
     */
    override fun createViewModel(): NearbyLikeExploreViewModel {
        // The application-scoped factory builds the view model, and ViewModelProvider(this) keeps
        // it per fragment.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            requireActivity().application
        )
        return ViewModelProvider(this, factory).get(NearbyLikeExploreViewModel::class.java)
    }

    /**
     * 创建的Adapter
     */
    override fun createAdapter(): NearbyLikeExploreAdapter {
        return NearbyLikeExploreAdapter(listener, mListViewWrapper, requireContext())
    }

    override fun createLayoutManager(): StaggeredGridLayoutManager {
        // A single-span vertical staggered layout tied to the list wrapper.
        return RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(mListViewWrapper, 1, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getTitle(): String {
        return "附近喜欢TAB"
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        super.setupRecyclerView(recyclerView)
        recyclerView.setPadding(edgePadding, 0, rightPadding, 0)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return NearbyExploreItemDecoration(itemHorizontalSpacing, itemBottomSpacing)
    }

    fun applyCloudControl() {
        val cloudControlBlockModel = CloudControlBlockManager.getBlockModel()
        updateBlockModel(cloudControlBlockModel)
    }

    /**
     * The isAdded guard skips scrolling and reloading while the fragment is detached; isPrimary is
     * not used here.
     */
    override fun refreshList(isPrimary: Boolean) {
        if (isAdded) {
            mLayoutManager.scrollToPositionWithOffset(0, 0)
            mListViewWrapper.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check prevents a second registration, which the event bus rejects with an exception.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
        viewModel.currentCategory = category
        sharedFilterViewModel.initNearbyContext(NearbyContext(
            NearbyPeopleFilterManger.currentFilter(),
            PermissionManager().hasLocationPermission(requireContext())
        ))
        // If the data already holds a value, LiveData delivers it once the fragment is started,
        // which runs onNearbyContextChanged and reloads the list.
        sharedFilterViewModel.nearbyContextData?.observe(this, ::onNearbyContextChanged)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        // The player is released only after the fragment leaves the event bus.
        autoPlayController.release()
    }

    /**
     * Because the subscription is sticky, the most recent UserBean is delivered at registration in
     * onCreate, not only on later posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(userBean: UserBean?) {
        if (userBean == null) {
            return
        }
        when (userBean.type) {
            // Only types 1 and 15 reload the list; every other type is ignored.
            1, 15 -> {
                refreshList(false)
            }
            else -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Posting to the view defers playback until pending layout has run, so visible holders are
        // in place.
        view?.post {
            playVisibleFeed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        autoPlayController.attach(mListViewWrapper.recyclerView)
        mListViewWrapper.swipeLayout.background = null
        mListViewWrapper.setOnRefreshCallBack(object : RecyclerListViewWrapper.OnRefreshCallBack<List<NearbyLikeExplore>, List<NearbyLikeExplore>> {
            override fun onHeadRefreshCallback(data: List<NearbyLikeExplore>?, isRefresh: Boolean, hasMore: Boolean) {
                // Waits 500 ms after a head refresh before playing; lifecycleScope cancels the
                // wait if the fragment is destroyed. Footer refreshes trigger nothing.
                lifecycleScope.launch {
                    delay(500)
                    playVisibleFeed()
                }
            }

            override fun onFootRefreshCallback(result: List<NearbyLikeExplore>?, isRefresh: Boolean, hasMore: Boolean) {

            }
        })

        // The tips stub is inflated only when the manager asks for it; otherwise headTipsView
        // stays null.
        if (HailiaoManager.getInstance().shouldShowTips()) {
            mListViewWrapper.tipsViewStub.inflate()
            headTipsView = view.findViewById(R.id.hailiao_tips_view)
        }

        // Pauses playback when the view lifecycle pauses; playback restarts through onResume.
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> autoPlayController.pause()
                    else -> {
                    }
                }
            }

        })
        // Applies the current block model once the view and list exist.
        applyCloudControl()
    }

    /**
     * 设置TAB可见
     */
    override fun onFragmentSelected() {
        onFragmentShown("onFragSelected")
    }

    /**
     * Gives every item hDivider on its right side. Location cards get a fixed 10dp bottom gap and
     * all other items get the given bottom value.
     */
    class NearbyExploreItemDecoration(private val hDivider: Int, private val bottom: Int) :
            RecyclerView.ItemDecoration() {
        private val locationBottomSpacing = Resource.dpToPx(10)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Views that have no holder get no offset.
            val holder: RecyclerView.ViewHolder = parent.findContainingViewHolder(view) ?: return
            if (holder is LocationLikeViewHolder) {
                outRect.set(0, 0, hDivider, locationBottomSpacing)
            } else {
                outRect.set(0, 0, hDivider, bottom)
            }
        }
    }
}
