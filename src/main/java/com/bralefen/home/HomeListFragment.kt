/*
 * Shows one feed category as a pager of sub-category pages with a tab strip above it. newInstance
 * packs the category, its index and a starting sub-position into arguments, which the lazy
 * properties and onViewCreated read back. The HomeViewModel belongs to the parent fragment and
 * keeps the selected sub-position for each category index. Page changes go from pager listeners
 * into that view model, into event reporting and into the current child page. While the view is
 * resumed, the stored position flows back into the pager, and the tab style follows the nearest
 * HomeStyleHolder.
 */
package com.bralefen.home

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.ViewPager
import com.astuetz.PagerSlidingTabStripEx
import com.bralefen.base.PagerContainer
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItem
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.home.api.HomeServices
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.kotlin.fragment.isSameFragment
import com.bralefen.main.TabFragListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeListFragment : Fragment(),PagerContainer {

    companion object {
        /**
         * The three keys here must match those read in readCategoryArg, readCategoryIndexArg and
         * onViewCreated, or the readers fall back to 0 or throw.
         */
        fun newInstance(
            category: HjFeedCategoryItem,
            categoryIndex: Int,
            subPosition: Int
        ): HomeListFragment {
            val bundle = Bundle().apply {
                putParcelable("key_category", category)
                putInt("key_category_index", categoryIndex)
                putInt("key_category_subindex", subPosition)
            }
            return HomeListFragment().apply {
                arguments = bundle
            }
        }
    }

    private var viewPager: HomeViewPager? = null
    private var tabStrip: PagerSlidingTabStripEx? = null
    private var pagerAdapter: HomePageAdapter? = null
    /**
     * Starting page handed to HomePageAdapter; it is set from arguments in onViewCreated before
     * setupViewPager runs and defaults to 0.
     */
    private var subIndex: Int = 0

    /**
     * Scoped to the parent fragment, so sibling HomeListFragments under one parent share a single
     * HomeViewModel and tell their state apart by categoryIndex.
     */
    val viewModel: HomeViewModel by viewModels(ownerProducer = { getParentViewModelOwner(this) })
    /**
     * Lazy, so the first read must come after arguments are set; readCategoryArg throws when the
     * category is absent.
     */
    val categoryItem: HjFeedCategoryItem by lazy { readCategoryArg(this) }
    val categoryIndex: Int by lazy { readCategoryIndexArg(this) }

    /**
     * Null when there is no pager or no current child, or when the child is not a TabFragListener;
     * callers then do nothing.
     */
    private val tabFragListener: TabFragListener?
        get() = viewPager?.currentFragment as? TabFragListener

    //通知Tab页获取光标事件
    private fun notifyTabVisibility() {
        tabFragListener?.onVisibilityChanged(true)
    }

    //就分类上报事件,目前只有交友
    private fun reportCategoryEvent(categoryName: String?) {
        // Reports only when the current category name equals the fixed literal and the given name
        // is non-blank; a null on either side skips the report.
        val currentCategoryName = categoryItem.category?.name
        if (TextUtils.equals(currentCategoryName, "交友")&&!categoryName.isNullOrBlank()) {
            FinderEventsManager.reportSubCategoryName(categoryName)
        }
    }

    /**
     * Shared with HomePageAdapter and starting at 0; updateTopMargin stores the tab strip height
     * plus the top offset here.
     */
    private val heightState = MutableStateFlow(0)

    private fun setupViewPager(categories: List<HjFeedCategoryItemSub>?) {
        // Does nothing before onViewCreated assigns the pager; a null list gives an adapter with
        // no pages.
        val viewPager = viewPager ?: return
        val categories = categories ?: emptyList()
        pagerAdapter = HomePageAdapter(
            childFragmentManager,
            categories,
            InjectHelper.homeInterface()!!,
            subIndex,
            false,
            heightState
        )
        viewPager.adapter = pagerAdapter
        tabStrip?.O(this.viewPager)
    }

    /**
     * 绑定二级Tab页面监听
     */
    private fun bindPageListeners(viewPager: HomeViewPager) {
        viewPager.applyFeedConfig(ExploreClassifyFeedFragment.feedConfig())
        // PageChangeListener handles reporting, child notification and nearby mode. The second
        // listener stores the position in the view model, which emits it through getSubIndexState.
        viewPager.addOnPageChangeListener(PageChangeListener(viewPager, categoryIndex))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.selectSubCategory(categoryIndex, position)
            }
        })
    }

    private fun prepareView() {
    }

    /** The tab strip's default look, until a HomeStyleHolder gives another. */
    private fun styleTabStrip(tabStrip: PagerSlidingTabStripEx) {
        // Applied once before observeHomeStyle, so the strip has a style when no holder exists or
        // before the flow emits.
        tabStrip.K(HomeStyle.DEFAULT.resolveStyle(requireContext()).tabStyle())
    }

    /**
     * 根据首页样式更新Tab样式
     */
    private fun observeHomeStyle(tabStrip: PagerSlidingTabStripEx) {
        // Takes the parent if it is a HomeStyleHolder, else the first holder among further
        // ancestors, else the activity. For example, if the parent is not a holder but the
        // grandparent is, the grandparent's flow is used.
        val ancestor = parentFragment?.let { parent ->
            parent as? HomeStyleHolder ?: run {
                var current: Fragment? = parent.parentFragment
                var holder: HomeStyleHolder? = null
                while (current != null && holder == null) {
                    holder = current as? HomeStyleHolder
                    current = current.parentFragment
                }
                holder
            }
        } ?: activity as? HomeStyleHolder
        // With no holder the default style from styleTabStrip stays.
        val styleFlow = ancestor?.homeStyleFlow ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed and ends with the view lifecycle.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                styleFlow.collect { style ->
                    tabStrip.K(style.resolveStyle(requireContext()).tabStyle())
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        prepareView()
        return inflater.inflate(R.layout.fragment_home_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(R.id.home_view_pager)
        val tabStrip = view.findViewById<PagerSlidingTabStripEx>(R.id.tab_strip)
        // Tapping the page already shown reports its sub-category and notifies the child again.
        // Tapping another page only switches to it, and the page-change listeners from
        // bindPageListeners take over from there.
        tabStrip.H { viewpagerPosition ->
            viewPager?.let { viewPager ->
                if (viewPager.currentItem == viewpagerPosition) {
                    viewModel.getSubCategory(categoryIndex, viewpagerPosition).let {
                        reportCategoryEvent(it?.name)
                    }
                    notifyTabVisibility()
                } else {
                    viewPager.setCurrentItem(viewpagerPosition)
                }
            } ?: kotlin.run {
                viewPager?.setCurrentItem(viewpagerPosition)
            }
        }
        styleTabStrip(tabStrip)
        observeHomeStyle(tabStrip)
        this.tabStrip = tabStrip
        val subCategories = categoryItem.sub
        // Must be read before setupViewPager, because the adapter takes subIndex at construction.
        subIndex = requireArguments().getInt("key_category_subindex", 0)
        setupViewPager(subCategories)
        //设置默认页面
        viewLifecycleOwner.lifecycleScope.launch {
            // Each position emitted for this category index moves the pager, and only while
            // resumed.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.getSubIndexState(categoryIndex).collect { subPosition ->
                    viewPager?.setCurrentItem(subPosition)
                }
            }
        }
    }

    /**
     * Runs after onViewCreated, so the pager and its adapter exist when the listeners are
     * attached.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val index = viewPager?.currentItem
        viewPager?.let(::bindPageListeners)
    }

    fun reportTabName(tabName: String) {
        FinderEventsManager.updateTabName(tabName)
    }

    //设置顶部距离
    fun  updateTopMargin(topOffset:Int){
        // Only MarginLayoutParams are updated; any other layout params leave both the margin and
        // heightState unchanged.
        tabStrip?.layoutParams?.let {
            (it as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin=topOffset
                tabStrip?.requestLayout()
                // Retries compareAndSet until heightState takes the new sum. For example, a height
                // of 120 and an offset of 40 store 160.
                while (true) {
                    val oldValue = heightState.value
                    val newValue = (tabStrip?.layoutParams?.height ?: 0) + topOffset
                    if (heightState.compareAndSet(oldValue, newValue)) return
                }
            }
        }
    }

    //设置全屏状态
    fun setWatchFullScreen(isFullScreen: Boolean) {
        // INVISIBLE keeps the strip's space in the layout, so the pager does not shift.
        tabStrip?.visibility = if (isFullScreen) View.INVISIBLE else View.VISIBLE
        viewPager?.setWatchFull(isFullScreen)
    }

    /**
     * 页面状态监听
     */
    inner class PageChangeListener(private val pager: ViewPager, private val index: Int) :
        ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // The category index is fixed at construction, while the position comes from the
            // pager.
            val subCategory = viewModel.getSubCategory(index, position)
            reportCategoryEvent(subCategory?.name)
            // A null sub-category sends an empty name to the host service and tab-name update, but
            // reportCategoryEvent skips it.
            HomeServices.getHostService()?.reportName(subCategory?.name ?: "")
            reportTabName(subCategory?.name ?: "")
            // When no current child exists yet, neither onTabSelected nor the nearby-mode update
            // runs.
            val instantiateItem = pager.currentFragment ?: return
            (instantiateItem as? TabFragListener)?.run {
                onTabSelected()
            }
            // A null sub-category leaves nearby mode as it was.
            subCategory.run {
                if (this != null) {
                    if (this.isNearby) {
                        viewPager?.setNearbyMode(true)
                    } else {
                        viewPager?.setNearbyMode(false)
                    }
                }
            }
        }
    }

    /**
     * 邦定存在父容器
     */
    private fun getParentViewModelOwner(fragment: HomeListFragment): ViewModelStoreOwner =
        fragment.requireParentFragment()

    private fun readCategoryIndexArg(fragment: HomeListFragment) =
        fragment.requireArguments().getInt("key_category_index", 0)

    /**
     * The non-null assertion throws when the bundle lacks the category.
     */
    private fun readCategoryArg(fragment: HomeListFragment): HjFeedCategoryItem {
        return BundleCompat.getParcelable(
            fragment.requireArguments(), "key_category", HjFeedCategoryItem::class.java
        )!!
    }

    /**
     * Returns false when there is no pager.
     */
    override fun isCurrentPage(fragment: Fragment): Boolean {
        return fragment.isSameFragment(viewPager?.currentFragment)
    }

    /**
     * Skipped while detached; unlike notifyTabVisibility, it passes the given flag through rather
     * than always true.
     */
    fun dispatchVisibility(show: Boolean) {
        if (isAdded) {
            tabFragListener?.onVisibilityChanged(show)
        }
    }

}
