package com.bralefen.picturecreate.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class DynamicSelectFragmentStateAdapter(
    activity: FragmentActivity,
    private val list: List<Fragment>,
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = list.size

    /**
     * The list fixes both the page count and the page order; each position returns its prebuilt
     * instance.
     */
    override fun createFragment(position: Int): Fragment {
        return list[position]
    }
}
