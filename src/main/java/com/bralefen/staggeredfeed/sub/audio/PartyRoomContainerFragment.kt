/*
 * Hosts a tabbed pager of party-room category pages: onCreate asks the view model for categories
 * and, when a list arrives, builds one PartyRoomWithSubtabFragment per category, then setupPager
 * wires the ViewPager and tab strip. The loading, error, empty and content views are toggled so
 * that each show method leaves just one of the four visible, and the error view's retry repeats
 * the request. Page selection, tab clicks and host lifecycle events (hidden changes, pause,
 * resume, user-visible hint) feed into onVisible/onInvisible, which forward visibility to the
 * current page, and into BehaviorHelper enter/exit calls keyed by rank name. The views are looked
 * up in onViewCreated, so the state toggles and setupPager only reach them once the view exists.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.astuetz.PagerSlidingTabStripEx
import com.bralefen.base.BaseFragment
import com.bralefen.base.BasePagerAdapter
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.grpc.BehaviorHelper
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.staggeredfeed.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading

@StabilityInferred(parameters = 0)
class PartyRoomContainerFragment : BasePartyFragment() {
    /**
     * Read from the "second_source" argument and passed unchanged to every page built from the
     * categories.
     */
    private var secondSource: String? = null

    private lateinit var viewModel: PartyRoomContainerViewModel

    /**
     * Set only by onHiddenChanged and cleared by setUserVisibleHint(false). onResume re-announces
     * visibility only when it is true, so it stays false until the fragment is first shown through
     * onHiddenChanged(false).
     */
    private var visible = false
    private var userVisible = true // 用户可见状态，用来处理来自页面的外部的状态改变

    // 布局相关的字段
    private var tabStrip: PagerSlidingTabStripEx? = null
    /**
     * Null until onViewCreated finds it, so every use goes through a safe call.
     */
    var viewPager: ViewPager? = null

    private var errorView: ViewError? = null
    private var emptyView: ViewEmpty? = null
    private var loadingView: ViewLoading? = null

    private var pagerAdapter: BasePagerAdapter? = null
    private var extraView: View? = null

    // 排行子页相关字段
    var rankName = ""

    // 默认选中的tab位置
    private var rankIndex = 0
    /**
     * Pages in tab order, handed to the pager adapter in setupPager and cleared and refilled on
     * every categories emission.
     */
    val fragments: MutableList<BaseFragment> = mutableListOf()

    private fun showErrorState() {
        loadingView?.visibility = View.GONE
        viewPager?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    private fun showContent() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        viewPager?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        viewPager?.visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Returns null when there are no pages or the current item lies outside the list, so
     * onVisible/onInvisible leave the pages alone before they exist.
     */
    private fun getCurrentSubtabFragment(): PartyRoomWithSubtabFragment? =
        viewPager?.currentItem?.takeIf { it in fragments.indices }
            ?.let { fragments[it] as? PartyRoomWithSubtabFragment }

    /**
     * Unlike the lookup above, this does no bounds check; its only caller passes indices taken
     * from fragments.indices.
     */
    private fun getSubtabFragmentAt(index: Int): PartyRoomWithSubtabFragment? =
        fragments[index] as? PartyRoomWithSubtabFragment

    /**
     * Uses the same bounds guard as getCurrentSubtabFragment, but is typed to the interface used
     * when the current tab is tapped again.
     */
    private fun getCurrentInteraction(): PartySubFragmentInteraction? =
        viewPager?.currentItem?.takeIf { it in fragments.indices }
            ?.let { fragments[it] as? PartySubFragmentInteraction }

    private fun setupPager() {
        viewPager?.apply {
            pagerAdapter = BasePagerAdapter(fragments, childFragmentManager)
            // Keeps up to two pages on each side of the current one attached.
            offscreenPageLimit = 2
            adapter = pagerAdapter
        }

        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            // Marks the container visible, then walks every page. The selected page's rank name
            // becomes rankName and goes to enterPage, every other page's goes to exitPage, and the
            // selected tab title goes to FinderEventsManager. Any exception is discarded, so the
            // later steps are skipped once one throws.
            override fun onPageSelected(position: Int) {
                try {
                    this@PartyRoomContainerFragment.onVisible("pageselected")

                    for (i in fragments.indices) {
                        if (i == viewPager?.currentItem) {
                            getSubtabFragmentAt(i)?.categoryBean?.rank_name?.let {
                                rankName = it
                                BehaviorHelper.enterPage(it)
                            }
                        } else {
                            getSubtabFragmentAt(i)?.categoryBean?.rank_name?.let {
                                BehaviorHelper.exitPage(it)
                            }
                        }
                    }

                    FinderEventsManager.onTabSelected(fragments[position].title)
                } catch (_: Exception) {

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        viewPager?.addOnPageChangeListener(pageChangeListener)

        tabStrip?.apply {
            O(viewPager)
            F(false)
            C(true)
            E(
                BitmapFactory.decodeResource(resources, com.bralefen.baseui.R.drawable.w2)
            )
            A(false)
            N(Typeface.DEFAULT, Typeface.BOLD)
            M(DisplayUtils.dpToPx(80f))
            K(
                createTabColors(
                    ContextCompat.getColor(context, com.bralefen.resources.R.color.B),
                    ContextCompat.getColor(context, com.bralefen.resources.R.color.F)
                )
            )
            // Tab clicks go to onTabClicked, which either switches pages or notifies the page that
            // is already current.
            H {
                onTabClicked(it)
            }
        }

        // viewPager currentItem 会触发page selected
        // 先设置了 adpter 在设置
        val alreadySelected = viewPager?.currentItem == rankIndex
        // Example: with rankIndex 2 and currentItem 0, this assignment changes the page and fires
        // the listener. With rankIndex 0 the item is already current, so alreadySelected makes the
        // call below run it once for the initial page.
        viewPager?.currentItem = rankIndex
        if (alreadySelected) {
            // The pages are added at the pager's next layout, so the event waits for it.
            viewPager?.post { pageChangeListener.onPageSelected(rankIndex) }
        }
    }

    private fun showEmpty() {
        viewPager?.visibility = View.GONE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    // 颜色选择器
    fun createTabColors(
        colorSelect: Int,
        colorNormal: Int,
    ): ColorStateList {
        // ColorStateList uses the first state spec that matches. A selected, enabled tab matches
        // entry 0 and gets colorSelect, while any other enabled tab falls through to entry 1 and
        // gets colorNormal.
        val colors = intArrayOf(colorSelect, colorNormal)
        val states = arrayOfNulls<IntArray>(2)
        states[0] =
            intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled)
        states[1] = intArrayOf(android.R.attr.state_enabled)
        return ColorStateList(states, colors)
    }

    /**
     * The from argument is not read; only the flag and the current page's party-room visibility
     * change.
     */
    fun onInvisible(from: String) {
        this.userVisible = false
        val fragment = this.getCurrentSubtabFragment()
        fragment?.setPartyRoomVisible(false)
    }

    /**
     * Called from page selection, onHiddenChanged(false) and onResume. It changes no page when the
     * current item is not a PartyRoomWithSubtabFragment.
     */
    fun onVisible(from: String) {
        this.userVisible = true
        val fragment = this.getCurrentSubtabFragment()
        fragment?.setPartyRoomVisible(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through the provider, so the view model and its last emitted
        // values outlive configuration changes.
        this.viewModel = ViewModelProviders.of(this)
            .get(PartyRoomContainerViewModel::class.java)
        this.showLoading()
        this.viewModel.requestCategories()

        // LiveData runs this observer only once the fragment is started, so rankName already holds
        // the argument read at the end of onCreate. rankIndex becomes the last category whose own
        // rank name, or whose first sub-category's rank name, equals rankName. For example, with
        // rank names [a, b, c] and rankName "b" it becomes 1; with no match, indexOfLast gives -1,
        // which takeIf rejects.
        this.viewModel.categoriesLiveData
            .observe(this) { categories ->
                rankIndex = categories?.indexOfLast { category ->
                    category.rank_name == rankName ||
                        category.sub?.firstOrNull()?.rank_name == rankName
                }?.takeIf { it >= 0 } ?: rankIndex
                this.fragments.clear()
                categories?.forEachIndexed { index, category ->
                    // Each page's starting visibility compares its index with rankIndex, which
                    // is worked out before any page is built. rankIndex is never reset, so a later
                    // emission with no match keeps the previous value.
                    userVisible = index == rankIndex
                    this.fragments.add(
                        PartyRoomWithSubtabFragment.newInstance(
                            category, firstSource, secondSource, userVisible
                        )
                    )
                }

                // A null list and an empty one both leave no pages and show the empty view. Every
                // non-empty emission runs setupPager, which creates a fresh adapter over the
                // refilled list.
                if (this.fragments.size > 0) {
                    this.showContent()
                    this.setupPager()
                } else {
                    this.showEmpty()
                }
            }

        // Any failure, including the offline case, switches to the error view; the failure value
        // itself is not read.
        this.viewModel.failureLiveData
            .observe(this) { failure ->
                this.showErrorState()
            }

        // Arguments come from newInstance. This runs after the observers are registered but before
        // they can fire.
        this.arguments?.let {
            this.rankName = it.getString(KEY_RANK_NAME, "")
            this.firstSource = it.getString("first_source")
            this.secondSource = it.getString("second_source")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.d, container, false)

    /**
     * Mirrors the parent's show/hide into the visibility callbacks and into the visible flag that
     * onResume reads.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // 跟父Fragment状态联动
        if (hidden) {
            this.onInvisible("onHiddenChanged")
            visible = false
        } else {
            this.onVisible("onHiddenChanged")
            visible = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports the exit for the last selected rank name; the matching enter comes from
        // onPageSelected, not from onResume.
        BehaviorHelper.exitPage(rankName)
    }

    override fun onResume() {
        super.onResume()
        if (visible) {
            this.onVisible("onResume")
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        activity?.window?.let {
            ImmerseUtil.setImmerse(it, true, 0)
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            view.findViewById<View>(R.id.H),
            PaddingWindowInsets()
        )

        viewPager = view.findViewById(R.id.g)

        errorView = view.findViewById(R.id.k)
        // Retry shows the loading view and re-requests; the result comes back through the
        // observers registered in onCreate.
        errorView?.retryView?.setOnClickListener {
            this.showLoading()
            this.viewModel.requestCategories()
        }

        emptyView = view.findViewById(R.id.j)
        loadingView = view.findViewById(R.id.v)
        tabStrip = view.findViewById(R.id.l)

        extraView = view.findViewById(com.bralefen.baseui.R.id.F1)
    }

    /**
     * Only the hidden case is handled. Becoming visible through this hint neither calls onVisible
     * nor sets visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            this.onInvisible("setUserVisibleHint")
            visible = false
        }
    }

    companion object {
        /**
         * Stores the three values under the keys that onCreate reads back; a null source is stored
         * and read back as null.
         */
        @JvmStatic
        fun newInstance(
            rankName: String,
            firstSource: String?,
            secondSource: String?,
        ): PartyRoomContainerFragment =
            PartyRoomContainerFragment().apply {
                this.arguments = Bundle().apply {
                    putString(KEY_RANK_NAME, rankName)
                    putString("first_source", firstSource)
                    putString("second_source", secondSource)
                }
            }

        internal const val KEY_RANK_NAME = "key_rank_name"

        /**
         * Tapping the tab that is already current does not move the pager, so that page is told
         * directly through setPartyVisible(true). Any other tab changes currentItem, which drives
         * onPageSelected.
         */
        private fun PartyRoomContainerFragment.onTabClicked(index: Int) {
            this.viewPager?.apply {
                if (currentItem == index) {
                    // 点击当前tab，通知当前子页
                    val interaction = this@onTabClicked.getCurrentInteraction()
                    interaction?.setPartyVisible(true)
                } else {
                    currentItem = index
                }
            }
        }

    }
}
