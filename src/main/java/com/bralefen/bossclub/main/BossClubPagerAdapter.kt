/*
 * Feeds a replaceable list of fragments to a ViewPager. setFragments swaps the list and notifies
 * the pager, which then uses the item ids and positions below to decide which fragments to keep.
 */
package com.bralefen.bossclub.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bralefen.base.BaseFragment

class BossClubPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var fragments: List<BaseFragment> = listOf()

    fun setFragments(value: List<BaseFragment>) {
        fragments = value
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * The id comes from the fragment instance's identity hash, so a new fragment object gets a new
     * id and a fresh lookup rather than reusing an old one.
     */
    override fun getItemId(position: Int): Long {
        return System.identityHashCode(fragments[position]).toLong()
    }

    /**
     * A fragment missing from the current list returns POSITION_NONE, so the pager drops it.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = fragments.indexOf(`object`)
        return if (index >= 0) index else POSITION_NONE
    }

    /**
     * Called only when no fragment exists yet for this position's item id.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].getTitle()
    }

}
