/*
 * Returns the fragment a FragmentStatePagerAdapter holds at a position, or null when there is no
 * pager, the position is out of range, or the item isn't a Fragment.
 */
package com.bralefen.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

fun FragmentStatePagerAdapter.getFragmentAt(viewPager: ViewPager?, position: Int): Fragment? {
    if (viewPager == null) {
        return null
    }
    return if (position in 0 until count) {
        instantiateItem(viewPager, position) as? Fragment
    } else {
        null
    }
}
