package com.bralefen.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItem
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.main.TabFragListener
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The home tab: the top bar (HomeTopFragment) with one tab per home category, and under it the
 * selected category's sub pages (HomeListFragment). The categories come from HjFeedCategoryManager
 * through HomeViewModel, which its pages share.
 */
class HomeFragment : BaseFragment(), HomeTopFragment.Listener, TabFragListener {

    val viewModel: HomeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentByTag(TAG_TOP) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.home_top_container, HomeTopFragment.newInstance(), TAG_TOP)
                .commitNow()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.prepareCategory(arguments?.getString(KEY_RANK_NAME))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categoryIndexes.collect { categories ->
                topFragment()?.setCategories(categories.map { HomeTopCategory(it.categoryName, it.selected) })
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categoryIndexes
                .map { list -> list.indexOfFirst { it.selected } }
                .distinctUntilChanged()
                .collect { showCategory(it) }
        }
    }

    private fun topFragment(): HomeTopFragment? =
        childFragmentManager.findFragmentByTag(TAG_TOP) as? HomeTopFragment

    /** Shows the pages of category index, making them the first time; the others are hidden. */
    private fun showCategory(index: Int) {
        val categories = viewModel.categoryIndexes.value
        val selected = categories.getOrNull(index) ?: return
        val transaction = childFragmentManager.beginTransaction()
        for (i in categories.indices) {
            val page = childFragmentManager.findFragmentByTag(pageTag(i))
            if (i == index) {
                if (page != null) {
                    transaction.show(page)
                } else {
                    val item = HjFeedCategoryItem(
                        HjFeedCategoryItemSub(null, selected.categoryName, null, null, HjFeedCategoryItemSub.FEED_STYLE_NONE),
                        selected.hjFeedCategoryItemSubs
                    )
                    transaction.add(R.id.home_category_container, HomeListFragment.newInstance(item, i, selected.subIndex), pageTag(i))
                }
            } else if (page != null) {
                transaction.hide(page)
            }
        }
        transaction.commitNowAllowingStateLoss()
    }

    /** The current sub page of the category shown. */
    private fun currentPageFragment(): androidx.fragment.app.Fragment? {
        val index = viewModel.categoryIndexes.value.indexOfFirst { it.selected }
        val list = childFragmentManager.findFragmentByTag(pageTag(index)) ?: return null
        return list.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment
    }

    private fun currentPage(): TabFragListener? = currentPageFragment() as? TabFragListener

    /** A tap on the category already shown refreshes its page from the top. */
    override fun onTabSelected(index: Int) {
        if (index == viewModel.categoryIndexes.value.indexOfFirst { it.selected }) {
            currentPage()?.onRefreshTop()
        }
        viewModel.selectCategory(index)
    }

    override fun onTabSelected() {
        currentPage()?.onTabSelected()
    }

    /** A tap on the home tab already shown: the page is told, and goes back to its first row with the first page again. */
    override fun onTabReselected() {
        currentPage()?.run {
            onTabReselected()
            scrollToTopAndRefresh(true)
        }
        (currentPageFragment() as? com.bralefen.staggeredfeed.BaseStaggeredFragment)?.reload()
    }

    override fun onTabLeave() {
        currentPage()?.onTabLeave()
    }

    override fun onResume() {
        super.onResume()
        viewModel.setRefreshing()
    }

    override fun onPause() {
        super.onPause()
        viewModel.resetRefreshing()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        viewModel.setHidden(hidden)
    }

    /** Whether the home tab is on screen: added, shown and resumed. */
    fun isHomeShowing(): Boolean = isAdded && !isHidden && isResumed

    companion object {
        /** The rank to open first; without it the categories' default rank. */
        const val KEY_RANK_NAME = "key_rank_name"
        private const val TAG_TOP = "home_top"

        private fun pageTag(index: Int) = "home_category_$index"
    }
}
