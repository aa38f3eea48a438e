/*
 * Hosts an emotion channel: a Compose tab switch bar stacked above a view pager with one feed
 * fragment per tab, all taken from an EmotionChannelConfig in the arguments. The requested tab
 * lives in currentRankName, while selectedRank is Compose state that is set once the pager
 * confirms a page; applySelection moves the pager toward the request whenever a lifecycle or
 * visibility flag changes. The resumed, pageShown, hidden and userVisibleHint flags combine into
 * isShowingFeed, which gates pager activity, the adapter's active rank and whether children are
 * told they are shown. Children are tracked through adapter callbacks and lifecycle observers, and
 * a tab change is reported after a tap or after a swipe settles on another tab.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager.widget.ViewPager
import com.rallavel.lib.tabindiactorlib.widget.ExtViewPager
import com.bralefen.base.BaseFragment
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.main.list.EmotionSwitchBar
import com.bralefen.composeui.main.list.EmotionTabUiModel
import com.bralefen.feeds.R as FeedsR
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.staggeredfeed.BaseStaggeredFragment
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.StaggeredFeedFragment
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.sub.FragmentShowListener
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

/**
 * Open so subclasses can override reportTabName and createFeedFragment; everything else relies on
 * the lifecycle order of onCreate, onViewCreated, onViewStateRestored and onResume.
 */
open class EmotionFragment : BaseFragment(), BaseStaggeredFragment, FragmentShowListener {
    /**
     * Reads the config from arguments on first access and throws if it is absent; NONE mode means
     * it is computed without locking.
     */
    private val channelConfigLazy = lazy(LazyThreadSafetyMode.NONE) {
        BundleCompat.getParcelable(
            requireArguments(),
            "emotion_channel_config",
            EmotionChannelConfig::class.java
        ) ?: throw IllegalArgumentException("Required value was null.")
    }

    private val channelConfig by channelConfigLazy

    /**
     * Built once in the same order as channelConfig.tabs, so a bar item, a tab and a pager
     * position share one index.
     */
    private val tabUiModelsLazy = lazy(LazyThreadSafetyMode.NONE) {
        channelConfig.tabs.map { tab ->
            EmotionTabUiModel(
                tab.rankName,
                tab.name,
                tab.iconSelected,
                tab.iconUnselected
            )
        }
    }

    private val tabUiModels by tabUiModelsLazy

    /**
     * Compose state, so the switch bar recomposes whenever the confirmed rank changes.
     */
    private val rankNameState = mutableStateOf<String?>(null)

    var selectedRank by rankNameState
        private set

    /**
     * The tab the user or saved state asked for; it can lead selectedRank until the pager has
     * actually moved, and it is what gets saved.
     */
    private var currentRankName: String? = null
    private var viewPager: ExtViewPager? = null
    private var pagerAdapter: EmotionPagerAdapter? = null
    private var viewStateRestored = false
    private var resumed = false
    private var pageShown = true
    private var hidden = false
    /**
     * Tracked so exposure is withheld while the pager is dragging or settling.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    /**
     * Tab showing when a drag began, or null; cleared whenever the feed stops showing or a tap
     * already reported the change, so one swipe yields at most one report.
     */
    private var scrollRankName: String? = null
    var feedPlugins: List<StaggeredFeedPlugin> = emptyList()
    /**
     * Insertion-ordered map of connected children to their observer, kept so the observer can be
     * removed later.
     */
    private val childObservers = linkedMapOf<BaseFragment, LifecycleEventObserver>()

    private val isShowingFeed: Boolean
        get() = resumed && pageShown && !hidden && userVisibleHint

    private val currentFragment: BaseFragment?
        get() = pagerAdapter?.getFragment(selectedRank)

    /**
     * Registered before super.onCreate, so it also sees tab fragments the child manager recreates
     * from saved state; onFragmentPreCreated runs before the child's own onCreate, so the argument
     * it writes is visible there. Fragments without a rank argument or with a rank not in the
     * config are left alone.
     */
    private val childCreationCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            if (f !is SubStaggeredFeedFragment2) {
                return
            }
            val rankName = f.requireArguments().getString("emotion_tab_rank_name") ?: return
            // Give a recreated tab fragment the feed category of its tab.
            if (channelConfig.tabs.any { it.rankName == rankName }) {
                f.requireArguments().putParcelable(
                    "key_feed_category",
                    channelConfig.feedCategory(rankName)
                )
                bindChildPlugins(f)
            }
        }
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        // Example: dragging from tab a with the feed showing stores a; onPageSelected then sets
        // selectedRank to b; on idle, b is reported. A drag that settles back on a reports
        // nothing. Exposure is refreshed on every state change, so no child counts as shown until
        // the pager is idle.
        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrollRankName = if (isShowingFeed) selectedRank else null
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                val startRank = scrollRankName
                scrollRankName = null
                val targetRank = selectedRank
                if (isShowingFeed && startRank != null && targetRank != null && startRank != targetRank) {
                    reportTabSelected(targetRank)
                }
            }
            updateAdapterRank()
        }

        override fun onPageSelected(position: Int) {
            // Ignored before view state is restored or once state is saved, so pager callbacks
            // during setup or restore cannot overwrite the saved selection; an out-of-range
            // position is also ignored.
            if (!viewStateRestored || childFragmentManager.isStateSaved) {
                return
            }
            val rankName = channelConfig.tabs.getOrNull(position)?.rankName ?: return
            selectedRank = rankName
            currentRankName = rankName
            updateAdapterRank()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        childFragmentManager.registerFragmentLifecycleCallbacks(childCreationCallback, false)
        super.onCreate(savedInstanceState)
        // The saved rank, or null on first creation, is handed to the config to choose the
        // starting tab.
        selectedRank = channelConfig.initialRankName(savedInstanceState?.getString("emotion_selected_rank_name"))
        currentRankName = selectedRank
        // First creation reads the host's key_show argument; recreation reads the saved value; a
        // missing key yields false.
        pageShown = (savedInstanceState ?: requireArguments()).getBoolean(
            if (savedInstanceState == null) "key_show" else "emotion_page_shown"
        )
        hidden = isHidden
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        val composeView = ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The dimension is in pixels, so dividing by density gives a dp count for
            // Modifier.padding; for example 24 px at density 2 becomes 12.dp.
            val horizontalPadding = resources.getDimension(FeedsR.dimen.s) / resources.displayMetrics.density
            setContent {
                hjTheme {
                    // selectedRank is read inside setContent, so the bar follows the confirmed
                    // rank; a tap calls selectTab.
                    EmotionSwitchBar(
                        tabUiModels,
                        selectedRank,
                        ::selectTab,
                        Modifier.padding(
                            start = horizontalPadding.dp,
                            bottom = 5.dp
                        )
                    )
                }
            }
        }
        root.addView(
            composeView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The id lets onViewCreated find this pager again with findViewById.
        val pager = ExtViewPager(context).apply {
            id = R.id.i
        }
        // Zero height with weight 1 makes the pager fill the space left under the bar.
        root.addView(
            pager,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )
        return root
    }

    /**
     * Plugins are rebound on every call, but the observer is added only once per fragment;
     * ON_RESUME recomputes exposure for all children and ON_PAUSE hides just this one.
     */
    private fun connectChild(fragment: BaseFragment) {
        bindChildPlugins(fragment)
        if (childObservers.containsKey(fragment)) {
            return
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                updateChildExposure()
            }
            if (event == Lifecycle.Event.ON_PAUSE) {
                setChildShow(fragment, false)
            }
        }
        childObservers[fragment] = observer
        fragment.lifecycle.addObserver(observer)
        updateChildExposure()
    }

    private fun bindChildPlugins(fragment: BaseFragment) {
        (fragment as? SubStaggeredFeedFragment2)?.plugins = feedPlugins
    }

    /**
     * Hides the child before removing its observer; a child that was never connected only gets the
     * hide.
     */
    private fun disconnectChild(fragment: BaseFragment) {
        setChildShow(fragment, false)
        childObservers.remove(fragment)?.let { observer ->
            fragment.lifecycle.removeObserver(observer)
        }
    }

    /**
     * Unknown ranks are ignored; a tap on the current tab is still reported but causes no pager
     * move.
     */
    internal fun selectTab(rankName: String) {
        if (channelConfig.tabs.none { it.rankName == rankName }) {
            return
        }
        reportTabSelected(rankName)
        scrollRankName = null
        if (currentRankName == rankName) {
            return
        }
        currentRankName = rankName
        applySelection(smoothScroll = true)
    }

    /**
     * Tabs with a missing or blank name are not reported.
     */
    private fun reportTabSelected(rankName: String) {
        val tabName = channelConfig.tabs.firstOrNull { it.rankName == rankName }?.name
        if (!tabName.isNullOrBlank()) {
            reportTabName(tabName)
        }
    }

    protected open fun reportTabName(tabName: String) {
        FinderEventsManager.reportEmotionTabSelect(tabName)
    }

    /**
     * Forwarded only to the selected child, and only if it implements BaseStaggeredFragment.
     */
    override fun reload() {
        (currentFragment as? BaseStaggeredFragment)?.reload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Walks up to the nearest StaggeredFeedFragment ancestor, falling back to the activity; if
        // neither provides plugins, feedPlugins keeps its previous value.
        var finder: Fragment? = parentFragment
        while (finder != null && finder !is StaggeredFeedFragment) {
            finder = finder.parentFragment
        }
        val parent = finder
        (parent as? StaggeredFeedFragment ?: activity as? StaggeredFeedFragment)
            ?.getFeedPlugins()
            ?.let { feedPlugins = it }
        // Children already restored by the child manager exist before the adapter, so they are
        // connected here.
        childFragmentManager.fragments.forEach { child ->
            (child as? BaseFragment)?.let(::connectChild)
        }
        val adapter = EmotionPagerAdapter(
            childFragmentManager,
            channelConfig.tabs,
            ::createFeedFragment,
            ::connectChild,
            ::disconnectChild
        )
        pagerAdapter = adapter
        // The first item is set without animation and before the listener is added, so that jump
        // produces no report; the pager starts inactive until applySelection decides.
        viewPager = view.findViewById<ExtViewPager>(R.id.i).apply {
            offscreenPageLimit = 1
            setAdapter(adapter)
            channelConfig.tabs.indexOfFirst { it.rankName == currentRankName }
                .takeIf { it >= 0 }
                ?.let { setCurrentItem(it, false) }
            addOnPageChangeListener(pageChangeListener)
            setActive(false)
        }
    }

    /**
     * Copies the host arguments into a feed fragment for one tab with that tab's category; the
     * rank is stored under emotion_tab_rank_name so childCreationCallback can recognise it after
     * recreation.
     */
    protected open fun createFeedFragment(rankName: String): BaseFragment {
        val args = requireArguments()
        return SubStaggeredFeedFragment2.newInstance(
            args.getString("key_firstbuttonname"),
            args.getString("key_secondsource"),
            args.getString("key_tag").orEmpty(),
            args.getString("key_from").orEmpty(),
            channelConfig.feedCategory(rankName),
            args.getInt("key_tag_position", -1),
            args.getBoolean("key_is_tag_banner"),
            args.getLong("key_data_validate_time"),
            BundleCompat.getParcelable(args, "key_feed_grid_show_config", ShowConfig::class.java)
                ?: ShowConfig.DEFAULE_SHOWCONFIG,
            args.getBoolean("key_show_not_like"),
            args.getInt("key_rv_padding_top"),
            false,
            args.getString("rank_name")
        ).apply {
            requireArguments().putString("emotion_tab_rank_name", rankName)
            bindChildPlugins(this)
        }
    }

    /**
     * Hiding clears any pending swipe report before the selection is reapplied.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (hidden) {
            scrollRankName = null
        }
        applySelection()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        applySelection()
    }

    /**
     * resumed is cleared before super.onPause so exposure drops while this fragment is still in
     * its resumed state.
     */
    override fun onPause() {
        resumed = false
        scrollRankName = null
        applySelection()
        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            scrollRankName = null
        }
        applySelection()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        viewStateRestored = true
        applySelection()
    }

    /**
     * Saves the requested rank rather than the confirmed one, so a switch not yet applied survives
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("emotion_selected_rank_name", currentRankName)
        outState.putBoolean("emotion_page_shown", pageShown)
        super.onSaveInstanceState(outState)
    }

    /**
     * A hide while not resumed leaves pageShown unchanged, so pausing followed by a hide keeps the
     * saved value true; a show is always recorded.
     */
    override fun onShowChanged(isShow: Boolean) {
        if (isShow || resumed) {
            pageShown = isShow
        }
        if (!isShow) {
            scrollRankName = null
        }
        applySelection()
    }

    /**
     * Adapter rank and exposure are refreshed even before restore; after restore and while state
     * is not saved, the pager is moved, animating only when the feed is visible. Example: a tap
     * sets currentRankName b while selectedRank is a, so the first refresh gives no active rank;
     * after the move selectedRank is b and the second refresh activates b.
     */
    private fun applySelection(smoothScroll: Boolean = false) {
        val pager = viewPager ?: return
        updateAdapterRank()
        if (!viewStateRestored) {
            return
        }
        pager.setActive(isShowingFeed && !childFragmentManager.isStateSaved)
        if (childFragmentManager.isStateSaved) {
            return
        }
        val index = channelConfig.tabs.indexOfFirst { it.rankName == currentRankName }
        if (index < 0) {
            return
        }
        pager.setCurrentItem(index, smoothScroll && isShowingFeed)
        selectedRank = currentRankName
        updateAdapterRank()
    }

    /**
     * Fragments not yet added are skipped; hiding a feed fragment also cancels its exposure
     * tracking.
     */
    private fun setChildShow(fragment: BaseFragment, show: Boolean) {
        if (!fragment.isAdded) {
            return
        }
        (fragment as? FragmentShowListener)?.onShowChanged(show)
        if (!show) {
            (fragment as? SubStaggeredFeedFragment2)?.exposureManager?.cancelExposure()
        }
    }

    // Only the selected, resumed child counts as shown while the pager is idle.
    private fun updateChildExposure() {
        // The rank check keeps every child hidden while a requested switch is still pending.
        val shouldShow = viewStateRestored &&
            isShowingFeed &&
            scrollState == ViewPager.SCROLL_STATE_IDLE &&
            selectedRank == currentRankName
        val selected = currentFragment
        childObservers.keys.forEach { fragment ->
            setChildShow(
                fragment = fragment,
                show = shouldShow &&
                    fragment === selected &&
                    fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            )
        }
    }

    private fun updateAdapterRank() {
        // Null unless the view is restored, the feed is showing and no switch is pending.
        val active = selectedRank.takeIf { viewStateRestored && isShowingFeed && it == currentRankName }
        pagerAdapter?.setSelectedRankName(active)
        updateChildExposure()
    }

    /**
     * Flags are reset first so any callback during teardown computes nothing as shown; keys are
     * copied because disconnectChild removes from the map.
     */
    override fun onDestroyView() {
        viewStateRestored = false
        resumed = false
        scrollRankName = null
        scrollState = ViewPager.SCROLL_STATE_IDLE
        pagerAdapter?.setSelectedRankName(null)
        childObservers.keys.toList().forEach(::disconnectChild)
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager = null
        pagerAdapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        childFragmentManager.unregisterFragmentLifecycleCallbacks(childCreationCallback)
        super.onDestroy()
    }

    companion object {
        /**
         * Packs every value into arguments under the keys that onCreate, createFeedFragment and
         * the channel config lookup read back.
         */
        fun newInstance(
            firstButtonName: String?,
            secondSource: String?,
            tag: String,
            from: String,
            feedCategory: FeedCategory,
            tagPosition: Int,
            isTagBanner: Boolean,
            dataValidateTime: Long,
            showConfig: ShowConfig,
            showNotLike: Boolean,
            rvPaddingTop: Int,
            isShow: Boolean,
            rankName: String?,
            config: EmotionChannelConfig
        ): EmotionFragment {
            return EmotionFragment().apply {
                arguments = Bundle().apply {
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
                    putParcelable("emotion_channel_config", config)
                }
            }
        }
    }
}
