/*
 * Serves a fixed list of fragments as ViewPager2 pages: the page count is the list size, and each
 * position returns the fragment stored there.
 */
package com.bralefen.profile.watchhistory.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.bralefen.base.BaseFragment

class DynamicFragmentAdapter(fragment: BaseFragment, private val list: List<Fragment>): FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = list.size

    override fun createFragment(position: Int): Fragment = list[position]
}
