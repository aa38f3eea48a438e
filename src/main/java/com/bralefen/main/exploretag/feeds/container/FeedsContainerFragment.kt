/*
 * Shows two feed pages in a ViewPager with a custom category tab strip above it. The pages are the
 * square feed page and the nearby dynamic page, created once per container instance. onCreate
 * seeds the shared filter view model with the current nearby filter and location permission state,
 * which the class holds as a SharedFilterViewModelStore. onViewCreated then wires the pager and
 * tabs. Clicking a tab switches pages, and clicking the selected tab again refreshes that page.
 */
package com.bralefen.main.exploretag.feeds.container

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.BasePagerAdapter
import com.bralefen.base.permission.PermissionManager
import com.bralefen.main.TabFragListener
import com.bralefen.main.exploretag.hotnewfeeds.ExploreSquareFeedsFragment
import com.bralefen.nearby.dynamic.NearbyDynamicFragment
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilterManger
import com.bralefen.nearby.filter.SharedFilterViewModel
import com.bralefen.nearby.filter.SharedFilterViewModelStore
import com.bralefen.profile.views.NoScrollWithParentViewPager
import com.bralefen.staggeredfeed.CategoryTabLayout

class FeedsContainerFragment : BaseFragment(), SharedFilterViewModelStore {
    /**
     * The list is built on first access and then reused, so the adapter, tab titles and refresh
     * calls all see the same instances; index 0 is the square feed and index 1 is nearby.
     */
    private val fragmentsLazy = lazy {
        listOf<BaseFragment>(ExploreSquareFeedsFragment.newInstance(null, 0), NearbyDynamicFragment.newInstance())
    }
    val fragments: List<BaseFragment>
        get() = fragmentsLazy.value
    private var viewPager: ViewPager? = null
    private var pagerAdapter: BasePagerAdapter? = null
    private var permissionManager = PermissionManager()
    private val sharedFilterViewModel: SharedFilterViewModel by viewModels()

    /**
     * Positions outside the list are ignored, and pages that do not implement TabFragListener are
     * skipped silently.
     */
    private fun notifyTabSelected(position: Int) {
        if (position in fragments.indices) {
            (fragments[position] as? TabFragListener)?.refresh(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, after attach, so requireContext has a context here instead of
        // throwing.
        sharedFilterViewModel.updateNearbyContext(
            NearbyContext(
                NearbyPeopleFilterManger.currentFilter(),
                permissionManager.hasLocationPermission(requireContext())
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feeds_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<NoScrollWithParentViewPager>(R.id.view_pager)
        // With saving disabled, the pager does not restore its own state, such as the current
        // page, when the view is recreated.
        viewPager.isSaveEnabled = false
        pagerAdapter = BasePagerAdapter(fragments, childFragmentManager)
        // With only two pages, a limit of 1 keeps both pages alive once the pager has created
        // them.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = pagerAdapter
        viewPager.setScrollable(false)
        this.viewPager = viewPager

        val tabLayout = view.findViewById<CategoryTabLayout>(R.id.category_tab_layout)
        tabLayout.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(tabLayout.context)
        // Tab 0 starts selected, which matches the pager's default first page; each tab's label is
        // its fragment's title.
        tabLayout.populateTabs(fragments.size) { position: Int, parent: ViewGroup ->
            val selected = position == 0
            (inflater.inflate(com.bralefen.baseui.R.layout.category_tab_item, parent, false) as TextView).apply {
                text = fragments[position].title
                this.isSelected = selected
            }
        }
        tabLayout.setOnCategoryClickListener(object : CategoryTabLayout.OnCategoryClick {
            override fun onCategoryClick(oldSelected: Int, newSelected: Int, v: View): Boolean {
                // Tapping the tab that is already shown refreshes it instead of switching pages
                this@FeedsContainerFragment.viewPager?.let { page ->
                    if (page.currentItem == newSelected) {
                        notifyTabSelected(newSelected)
                    } else {
                        // Switching pages this way does not call notifyTabSelected, so only a
                        // repeat tap triggers refresh(true).
                        page.currentItem = newSelected
                    }
                }
                return true
            }
        })
    }

    /**
     * Does nothing until onViewCreated has stored the pager.
     */
    fun refreshCurrentTab() {
        viewPager?.let {
            notifyTabSelected(it.currentItem)
        }
    }

    companion object {

        @JvmStatic
        fun create(): FeedsContainerFragment {

            val args = Bundle()

            val fragment = FeedsContainerFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
