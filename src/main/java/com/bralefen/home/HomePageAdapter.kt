package com.bralefen.home

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import kotlinx.coroutines.flow.StateFlow

/**
 * The sub pages of one home category: a page per sub category, made by the home interface, titled
 * with the sub's name. selectedIndex is the page shown first; nearbyOnly keeps only the nearby subs.
 */
class HomePageAdapter(
    fragmentManager: FragmentManager,
    categories: List<HjFeedCategoryItemSub>,
    private val homeInterface: HomeInterface,
    val selectedIndex: Int,
    nearbyOnly: Boolean,
    private val topOffset: StateFlow<Int>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val subs: List<HjFeedCategoryItemSub> =
        if (nearbyOnly) categories.filter { it.isNearby || it.isNearbyLike } else categories

    var currentFragment: Fragment? = null
        private set

    override fun getCount(): Int = subs.size

    override fun getItem(position: Int): Fragment =
        homeInterface.createPage(subs[position], position, topOffset)

    override fun getPageTitle(position: Int): CharSequence = subs[position].name ?: ""

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        currentFragment = item as? Fragment
    }
}
