/*
 * Shows a feed of posts for one topic string, passed in the arguments, in a staggered RecyclerView
 * managed by RecyclerListViewWrapper. takeViews wires up the header, the publish button, the
 * adapter, the scroll listeners and the layout manager. onViewCreated then starts collecting the
 * title from the ViewModel and triggers the initial refresh. The wrapper's refresh and load-more
 * requests go to HjSelectedTopicViewModel together with the topic. The adapter's data observer,
 * the layout manager and the idle-scroll listener share the dataChanged flag and
 * refreshVisibleItems to report visible items to the adapter. takeViews must run before the
 * initial refresh, because listWrapper is assigned there.
 */
package com.bralefen.main.exploretag.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.dynamicpublish.DynamicPublishActivity
import com.bralefen.expansionwall.interfaces.RefreshTopLayout
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.video.VideoAutoPlayController
import com.bralefen.finder.event.FinderEvents
import com.bralefen.home.channels.hot.DynamicFeedParams
import com.bralefen.home.channels.hot.StaggeredLiveAutoPlayController
import com.bralefen.immerse.MarginWindowInsets
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.fragmentScope
import com.bralefen.main.CommonClickFilter
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener
import com.bralefen.main.feed.linear.LinearFeedListenerImpl
import com.bralefen.main.focus.NewDynamicItemDecoration
import com.bralefen.manager.EventBusManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpKt
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.launch

class HjSelectedTopicFragment : BaseFragment(), RefreshTopLayout,
    HasDefaultViewModelProviderFactory, TabFragListener {
    private val simpleName = HjSelectedTopicFragment::class.java.simpleName
    private var titleView: TextView? = null

    /**
     * Reads the "topic" key written by newInstance; when there are no arguments or no such key,
     * the topic is an empty string and that empty value is sent with every request.
     */
    private val topicLazy = lazy {
        arguments?.getString("topic") ?: ""
    }
    private val topic: String by topicLazy

    /**
     * viewModels is called without a factory producer, so the ViewModel is built by
     * defaultViewModelProviderFactory below.
     */
    private val viewModelLazy = viewModels<HjSelectedTopicViewModel>()
    private val viewModel: HjSelectedTopicViewModel by viewModelLazy

    /**
     * The lambda tells the controller whether the fragment lifecycle is at least RESUMED. Being
     * lazy, the controller is first created by whichever of the pause observer or onDestroy
     * touches it first.
     */
    private val autoPlayControllerLazy = lazy {
        StaggeredLiveAutoPlayController(requireContext()) {
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
    }

    private val autoPlayController by autoPlayControllerLazy
    /**
     * Set by the adapter's onChanged observer and cleared in onLayoutCompleted, so only the layout
     * that follows a full data change runs the refresh logic there.
     */
    private var dataChanged = false

    private fun collectData() {
        // Collects on the fragment's lifecycleScope and writes into titleView, which takeViews
        // assigns; a value that arrives while titleView is still null is skipped by the safe call.
        lifecycleScope.launch {
            viewModel.topicState.collect {
                titleView?.text = it
            }
        }
    }

    private var staggeredLayoutManager: CleverLoadingStaggeredLayoutManagerStatic? = null
    var listWrapper: RecyclerListViewWrapper<FocusData, FocusData>? = null
        private set
    var adapter: HjSelectedTopicAdapter? = null
        private set

    /**
     * The wrapper calls these for pull-to-refresh and for paging; both pass its callback straight
     * to the ViewModel along with the current topic, and isAuto is not used.
     */
    private val refreshListener = object : RefreshListener<FocusData, FocusData> {

        override fun onRefresh(
            callback: RefreshCallback<FocusData, FocusData>,
            isAuto: Boolean
        ) {
            viewModel.refresh4(callback, topic)
        }

        override fun onLoadMore(callback: RefreshCallback<FocusData, FocusData>) {
            viewModel.loadMore(callback, topic)
        }
    }

    /**
     * Reports every position from the smallest first fully visible index to the largest last fully
     * visible index across the spans. For example, firsts [0, 1] and lasts [4, 5] report items 0
     * to 5. A null array gives 0 for that end.
     */
    private fun refreshVisibleItems() {
        try {
            val firstPositionArr = staggeredLayoutManager?.findFirstCompletelyVisibleItemPositions(null)
            val firstPosition = firstPositionArr?.minOrNull() ?: 0
            val lastPositionArr = staggeredLayoutManager?.findLastCompletelyVisibleItemPositions(null)
            val lastPosition = lastPositionArr?.maxOrNull() ?: 0
            for (i in firstPosition..lastPosition) {
                adapter?.onItemVisible(i)
            }
        } catch (e: Exception) {
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                // Visibility is reported only once scrolling stops, not on each scrolled frame.
                RecyclerView.SCROLL_STATE_IDLE -> refreshVisibleItems()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Called once from onViewCreated; it assigns titleView, adapter, staggeredLayoutManager and
     * listWrapper, which the rest of the fragment reads.
     */
    fun takeViews(root: View) {
        titleView = root.findViewById(R.id.tv_topic_title)
        val ivBack = root.findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            requireActivity().finish()
        }

        ViewCompat.setOnApplyWindowInsetsListener(ivBack, MarginWindowInsets(0))
        root.findViewById<Button>(R.id.btn_publish).setOnClickListener {
            // A logged-out user is sent to login first, and the permission check below is not
            // reached.
            if (!UserUtilsLite.isLogin()) {
                JumpActivityUtils.jumpToLogin(requireActivity())
                return@setOnClickListener
            }
            // When viewModel.loadingState is false, a toast is shown and the publish screen is not
            // opened.
            if (!viewModel.loadingState.value) {
                ToastUtils.showToast("暂无发布该话题权限")

                return@setOnClickListener
            }
            // The current topic is passed as a one-item list so the publish screen starts with it.
            val topicList = arrayListOf<String>()
            topicList.add(topic)
            DynamicPublishActivity.setExposureFrom(
                FinderEvents.DynamicPublishExposure.topicPage
            )
            ActivityJumpKt.jumpToDynamicPublish(requireContext(), requireActivity(), topicList)
        }
        val linearFeedStateManager = LinearFeedStateManager()

        val videoAutoPlayController = VideoAutoPlayController()

        videoAutoPlayController.setOnPlayListener {}


        val from = FinderEvents.DynamicExposureFrom.topic
        // Clicks are tagged with the topic exposure source; onFeedClick sets fromPage on the post
        // before the default handling.
        val linearFeedListener = object : LinearFeedListenerImpl("", from) {
            override fun onFeedClick(focusPost: BaseFocusFeed, v: View): Boolean {
                focusPost.fromPage = FinderEvents.DynamicExposureFrom.topic
                return super.onFeedClick(focusPost, v)
            }

            override fun onVideoClick(issue: BaseFocusFeed, v: View, pos: Int) {
                // Opens the feed viewer with the adapter's current feeds and the tapped item.
                // DynamicFeedParams carries the ViewModel's offset, its loading state and the
                // topic, so the viewer receives the list's paging position.
                CommonClickFilter.openFeed(requireContext(), "", CommonClickFilter.prepareFeeds(adapter?.feeds ?: emptyList()), issue, FinderEvents.DynamicExposureFrom.topic, DynamicFeedParams(DynamicFeedParams.DEFAULT_NUM, viewModel.offset, viewModel.isLoading(), "topic", topic))
            }

            override fun onContentClick(issue: BaseFocusFeed, v: View): Boolean {
                CommonClickFilter.openFeed(requireContext(), "", CommonClickFilter.prepareFeeds(adapter?.feeds ?: emptyList()), issue, FinderEvents.DynamicExposureFrom.topic, DynamicFeedParams(DynamicFeedParams.DEFAULT_NUM, viewModel.offset, viewModel.isLoading(), "topic", topic))
                return true
            }
        }


        val mListViewWrapper = root.findViewById<RecyclerListViewWrapper<FocusData, FocusData>>(com.bralefen.staggeredfeed.R.id.list_wrapper)
        // Clears the content view's background.
        mListViewWrapper.getContentView().background = null

        val selectedAdapter = HjSelectedTopicAdapter(mListViewWrapper, mListViewWrapper.context, linearFeedListener, linearFeedStateManager) {

        }.let {
            adapter = it
            // Only the adapter's full onChanged notification sets dataChanged; item-range
            // notifications do not trigger the layout refresh.
            it.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    dataChanged = true
                }
            })
            mListViewWrapper.getRecyclerView()?.setClipToPadding(false)
            mListViewWrapper.getRecyclerView()?.addOnScrollListener(videoAutoPlayController)
            mListViewWrapper.getRecyclerView()?.addOnScrollListener(scrollListener)
            // On recycle, each view is handed to both the video controller and the feed state
            // manager, so neither keeps a recycled holder.
            mListViewWrapper.getRecyclerView().setRecyclerListener {
                videoAutoPlayController.onViewRecycled(it)
                linearFeedStateManager.onViewRecycled(it)
            }
            it
        }

        val cleverStaggeredLayoutManager = object : CleverLoadingStaggeredLayoutManagerStatic(mListViewWrapper, 2, 1 ) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // Pre-layout passes are skipped so the refresh runs on the final layout with real
                // positions.
                if (dataChanged && !state.isPreLayout) {
                    // The first layout after a data change only clears the flag
                    if (firstLayout) {
                        firstLayout = false
                    } else {
                        selectedAdapter.onLayoutRefresh()
                    }
                    dataChanged = false
                    // Visible items are reported right after a data change as well, without
                    // waiting for a scroll to end.
                    refreshVisibleItems()
                }
            }


            override fun onRequestChildFocus(parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?): Boolean {
                return super.onRequestChildFocus(parent, state, child, focused)
            }
        }
        // Kept so refreshVisibleItems can query visible positions from this layout manager.
        staggeredLayoutManager = cleverStaggeredLayoutManager
        mListViewWrapper.setup(cleverStaggeredLayoutManager, selectedAdapter, refreshListener, NewDynamicItemDecoration())


        listWrapper = mListViewWrapper
    }


    /**
     * Read and cleared inside the layout manager's onLayoutCompleted, which only runs after
     * takeViews has finished.
     */
    private var firstLayout = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_hj_selected_topic, container, false)
        return root
    }

    /**
     * Releases the auto-play controller, removes this fragment from the event bus only if it is
     * registered, and stops the adapter's display statistics.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoPlayController.release()
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
        adapter?.stopDisplayStatistic()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        takeViews(view)
        collectData()

        // Bound to the view lifecycle; only ON_PAUSE acts, pausing the auto-play controller.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {

                    autoPlayController.pause()
                }
                else -> {
                }
            }
        })

        // Launched in the view scope but repeating on the fragment lifecycle at CREATED;
        // initialRefresh(false) runs each time the fragment reaches that state while the view
        // scope is active.
        viewLifecycleOwner.lifecycleScope.launch {
            this@HjSelectedTopicFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                listWrapper?.initialRefresh(false)
            }
        }
    }


    override fun onRefreshTop() {
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this@HjSelectedTopicFragment, HjSelectedTopicViewModel::class.java) { HjSelectedTopicViewModel(fragmentScope(this@HjSelectedTopicFragment)) }

    override fun onTabSelected() {
    }

    /**
     * The flag is ignored; the refresh runs only while the fragment is added, and does nothing if
     * takeViews has not yet set listWrapper.
     */
    override fun onRefreshRequested(b: Boolean) {
        if (isAdded) {
            listWrapper?.refresh()
        }
    }

    companion object {

        /**
         * Stores the topic under the same "topic" key that topicLazy reads.
         */
        fun newInstance(topic: String): HjSelectedTopicFragment {
            val bundle = Bundle()
            bundle.putString("topic", topic)
            val f = HjSelectedTopicFragment()
            f.arguments = bundle
            return f
        }
    }
}
