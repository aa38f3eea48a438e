/*
 * Shows one feed category as an immersive watch list. It loads the first page of the category's
 * feed and puts a loading, error or empty view into the state container, and on success it commits
 * a WatchListFragment child that carries a load-more source for later pages. The view model is
 * built from the category and the fragment host, and it tracks the positions that the list
 * callbacks report. Once that state reports a matched position while the fragment is resumed, a
 * one-time guide signal goes out through guideFlow. While the fragment is resumed, the list
 * container's bottom margin follows the rect flow of the nearest LiveWatchContainer.
 */
package com.bralefen.detail.watch.simple

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.bean.addSourceAndRankNumToFeed
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.WatchListFragment
import com.bralefen.detail.watch.live.LiveWatchContainer
import com.bralefen.detail.watch.live.biz.LiveGlobalStateManager
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.load.LiveFeedLoadMore
import com.bralefen.detail.watch.load.toWatchItems
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.loadFeed
import com.bralefen.kotlin.fragment.fragmentHost
import com.bralefen.main.TabFragListener
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SimpleWatchContainerFragment : Fragment() , HasDefaultViewModelProviderFactory,
    WatchListFragment.Listener, LivePreBizFragment.ShowGuideHolder, TabFragListener{
    /**
     * Throws if the arguments hold no category, so the fragment must be created through
     * newInstance, which always stores one.
     */
    private val category by lazy {
        BundleCompat.getParcelable(requireArguments(), CATEGORY_KEY, HjFeedCategoryItemSub::class.java)!!
    }
    private val categoryPosition by lazy {
        arguments?.getInt(CATEGORY_POSITION_KEY,0)?:0
    }
    private val viewModel by viewModels<SimpleWatchViewModel>()
    private val containerLayout: FrameLayout
        get() = requireView().findViewById(R.id.state_container)
    /**
     * Falls back to the category name when the argument is missing or empty, which includes
     * newInstance's default of "". It falls back to an empty string when that name is null too.
     */
    private val firstSource by lazy {
        arguments?.getString(FIRST_SOURCE_KEY)?.takeIf { it.isNotEmpty() } ?: category.name?:""
    }

    private val bottomRect by lazy {
        Rect(0, 0, 0, Resource.dpToPx(80))
    }

    companion object {
        private const val CATEGORY_KEY = "key_category"
        private const val CATEGORY_POSITION_KEY = "key_category_position"
        private const val FIRST_SOURCE_KEY = "key_first_source"

        fun newInstance(
            category: HjFeedCategoryItemSub,
            categoryPosition:Int,
            firstSource: String = ""
        ) = SimpleWatchContainerFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable(CATEGORY_KEY, category)
            bundle.putInt(CATEGORY_POSITION_KEY,categoryPosition)
            bundle.putString(FIRST_SOURCE_KEY, firstSource)
            arguments = bundle
        }
    }

    /**
     * Used only by defaultViewModelProviderFactory, so the viewModels() delegate can pass this
     * fragment's category and host to the constructor.
     */
    private fun createViewModel(): SimpleWatchViewModel {
        return SimpleWatchViewModel(
            category,
            fragmentHost()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
       return inflater.inflate(R.layout.fragment_simple_watch_container,container,false)
    }

    /**
     * Resets the shared live state when the fragment itself is destroyed, not each time only its
     * view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LiveGlobalStateManager.reset()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The child manager keeps and restores the list fragment when the fragment is recreated,
        // so the page is built only when no list fragment exists yet. This avoids a second load
        // and replace.
        if(childFragmentManager.findFragmentById(R.id.watch_list_container) == null){
            buildPage()
        }
        handleBottomMargin(viewLifecycleOwner.lifecycleScope,view)
        checkFirstShowGuidWhenResumed(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * With no replay, only collectors already subscribed to guideFlow receive an emission. The
     * extra buffer lets tryEmit succeed without suspending, and when 100 values are pending the
     * oldest is dropped.
     */
    private val firstShowGuideFlow = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val PREF_KEY_FIRST_SHOW_GUIDE = "key_simple_watch_first_show_guide"

    /**
     * Waits until resumed, then uses the fragment's lifecycleScope rather than the view's. There
     * it suspends until the first main-watch state with isPositionMatched before checking the
     * preference.
     */
    private fun checkFirstShowGuidWhenResumed(scope: LifecycleCoroutineScope) = scope.launch {
        withResumed {
            lifecycleScope.launch {
                viewModel.getMainWatchState().first {
                    it.isPositionMatched
                }
                showFirstGuideIfNeeded()
            }
        }
    }

    /**
     * The preference marks the guide as shown, so it is emitted once and then never again while
     * the flag stays stored.
     */
    private fun showFirstGuideIfNeeded() {
        val isFirstShowGuide =
            PreferenceManagerLite.getBooleanPref(PREF_KEY_FIRST_SHOW_GUIDE, false)
        if (!isFirstShowGuide) {
            firstShowGuideFlow.tryEmit(true)
            PreferenceManagerLite.putBooleanPref(PREF_KEY_FIRST_SHOW_GUIDE, true)
        }
    }

    /**
     * repeatOnLifecycle restarts the ancestor lookup and collection on each resume and cancels
     * them on pause. The margin therefore follows the rect only while resumed. A rect with bottom
     * 240 gives a 240px bottom margin, and a null rect gives 0.
     */
    private fun handleBottomMargin(scope: LifecycleCoroutineScope, view: View) = scope.launch {
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            launch {
                // Nearest LiveWatchContainer among the parent fragments, else the hosting activity
                var current: Fragment? = parentFragment
                // Walks up the parent fragments until it finds a LiveWatchContainer or runs out of
                // parents.
                while (current != null && current !is LiveWatchContainer) {
                    current = current.parentFragment
                }
                val parentLiveContainer = current as? LiveWatchContainer ?: (activity as? LiveWatchContainer)
                parentLiveContainer?.rectFlow?.collect {
                    view.findViewById<View>(R.id.watch_list_container)?.let { container ->
                        (container.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = it?.bottom ?: 0
                        container.requestLayout()
                    }
                }
            }
        }
    }

    /**
     * The isAdded guard skips callbacks that arrive after detach. Otherwise it rebuilds the whole
     * page from the first page and then shows the toast.
     */
    private fun showRecommendedToast(){
        if (isAdded) {
            buildPage()
            ToastUtils.showToast(requireContext(), "已经为您推荐新内容")
        }
    }

    private fun clearContainer(){
        containerLayout.removeAllViews()
    }

    private fun showEmptyView(){
        containerLayout.run {
            removeAllViews()
            val emptyView = ViewEmpty(context)
            addView(emptyView, FrameLayout.LayoutParams(-1, -1))
        }
    }

    /**
     * Retry clears the error view before calling refresh. With buildPage as refresh, the loading
     * view then replaces it.
     */
    private fun showErrorView(refresh:()->Unit){
        containerLayout.run {
            removeAllViews()
            val errorView = ViewError(context)
            errorView.retryView?.setOnClickListener {
                removeAllViews()
                refresh()
            }
            addView(errorView, FrameLayout.LayoutParams(-1, -1))
        }
    }

    private fun showLoadingView(){
        // The loading view stays until clearContainer runs after the request returns.
        containerLayout.run { removeAllViews() }
        val loadingView = ViewLoading(requireContext())
        containerLayout.addView(loadingView, ViewGroup.LayoutParams(-1, -1))
    }

    /**
     * Needs a created view, since viewLifecycleOwner throws without one. Each call starts its own
     * coroutine, which is cancelled when the view is destroyed.
     */
    private fun buildPage(): Job =
        viewLifecycleOwner.lifecycleScope.launch{
        val loadParams = HotFeedParams(
            category.rank_name ?: "",
            category.type ?: "",
            pageCount = 10
        )
        showLoadingView()
        // A null result is treated as a failed load.
        val categoryRequest =  loadFeed(loadParams)
        // Tags the feeds with firstSource and rank numbers before converting them. The response's
        // own noFilter flag is passed through.
        val liveWatches = categoryRequest?.let{
            it.feeds.addSourceAndRankNumToFeed(firstSource)
            it.toWatchItems(noFilter = it.noFilter)
        }
        clearContainer()
        // Three outcomes are possible: a null request shows the error view, an empty conversion
        // shows the empty view, and any items open the list.
        if(liveWatches == null){
            showErrorView { buildPage() }
            showWatchList(emptyList(), loadParams.copy(offset = categoryRequest?.offset))
        } else if (liveWatches.isEmpty()) {
            showEmptyView()
        } else {
            // categoryRequest is non-null here because liveWatches was derived from it. The items
            // from loadFilteredWatches come before the loaded ones.
            val finalList = loadFilteredWatches(categoryRequest!!.noFilter) + liveWatches
            showWatchList(
                finalList, loadParams.copy(offset = categoryRequest.offset)
            )
        }
    }

    suspend fun loadFilteredWatches(noFilter: Boolean): List<WatchItem> {
        return emptyList()
    }

    private fun showWatchList(
        liveWatches: List<WatchItem>,
        loadParams: HotFeedParams,
    ) {
        // Logs whichever list fragment is currently attached, before it is replaced.
        logMessage("SimpleWatchContainer","resumeCurrentPlay called with,frag:${childFragmentManager.findFragmentById(R.id.watch_list_container)}")
        // Replaces any existing list fragment. The list gets the tag "<rank_name>-immerse", start
        // index 0, the items, and a LiveFeedLoadMore whose offset continues after the first page;
        // pull-to-refresh is turned on. commitAllowingStateLoss lets the commit run even after
        // state is saved, and it may then be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.watch_list_container, WatchListFragment.newInstance(
                    WatchListFragment.buildArgs(
                        "${category.rank_name}-immerse",
                        0,
                        liveWatches,
                        LiveFeedLoadMore(loadParams),
                        firstSource
                    ).copy(dragForRefresh = true),
                    firstSource
                ), "WatchListFragment"
            ).commitAllowingStateLoss()
        // Marks in the view model that a main watch list is now shown.
        viewModel.setHasMainWatch(true)
    }

    override fun getPageTag(): String? = ""

    fun isPageVisible(): Boolean = true

    /**
     * Supplies the factory the viewModels() delegate uses, since SimpleWatchViewModel needs
     * constructor arguments.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(
            this,
            SimpleWatchViewModel::class.java
        ) { createViewModel() }

    /**
     * Forwards the selected page position as the new main-watch start.
     */
    override fun onPageSelected(position: Int) {
        viewModel.updateMainWatchStart(position)
    }

    /**
     * Forwards each scrolled position to the view model's live position.
     */
    override fun onItemScrolled(position: Int) {
        viewModel.updateLivePosition(position)
    }

    /**
     * Ignores isEmpty and reloads the page from the first page.
     */
    override fun onListEmpty(isEmpty: Boolean) {
        showRecommendedToast()
    }

    override fun onNameChanged(name: String) {}

    /**
     * Exposes the shared flow read-only to the guide holder's collectors.
     */
    override val guideFlow: Flow<Boolean>
        get() = firstShowGuideFlow

    /**
     * Ignores isPhysical; every refresh request rebuilds the page from the first page.
     */
    override fun onRefreshRequested(isPhysical: Boolean) {
        showRecommendedToast()
    }

    override fun onTabReselected() {
    }

    fun canPullRefresh(): Boolean {
        return false
    }
}
