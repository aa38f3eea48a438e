/*
 * Shows a fixed list of fragments as pager pages, where each page index maps straight to the entry
 * at that index in the list.
 */
package com.bralefen.picturecreate.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class DynamicSelectFragmentStateAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val list: List<Fragment>,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    constructor(activity: FragmentActivity, list: List<Fragment>) :
        this(activity.supportFragmentManager, activity.lifecycle, list)

    override fun getItemCount(): Int = list.size

    /**
     * Returns the instance already held in the list rather than building a new one, so position
     * must be within 0 until list.size.
     */
    override fun createFragment(position: Int): Fragment {
        return list[position]
    }
}
