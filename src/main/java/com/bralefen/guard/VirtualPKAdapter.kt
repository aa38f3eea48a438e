/*
 * Builds one pager page per tab passed to setData. Each page's fragment depends on the tab type:
 * "h5" tabs get a web fragment whose URL carries the current user id, and "arena" tabs get the
 * arena home. Any other case gives a blank Fragment.
 */
package com.bralefen.guard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.bralefen.guard.dialog.bean.Tab
import com.bralefen.guard.fragment.ArenaHomeFragment
import com.bralefen.guard.fragment.VirtualPKH5Fragment
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils

/**
 * With this behavior only the visible page is resumed, while the other pages stop at STARTED.
 */
class VirtualPKAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var tabs: List<Tab>? = null

    override fun getItem(position: Int): Fragment {
        val tab = tabs?.get(position)
        tab?.let {
            when (it.tabType) {
                "h5" -> {
                    it.url?.let { url ->
                        // The current user is passed both as occupier and as viewer
                        val urlParams = LinkedHashMap<String, String>()
                        val ownerId = UserUtilsLite.getUserId()
                        urlParams["occupierId"] = ownerId
                        val userId = UserUtilsLite.getUserId()
                        urlParams["userId"] = userId
                        return VirtualPKH5Fragment.Companion.newInstance(JumpUtils.H5Inner.appendParams(url, urlParams))
                    }
                }
                "arena" -> {
                    return ArenaHomeFragment()
                }
            }
        }
        // Reached when tabs is null, the type is unknown, or an "h5" tab has a null url.
        return Fragment()
    }

    override fun getCount(): Int {
        // A null list yields zero pages, so getItem is never asked for one.
        return tabs?.size ?: 0
    }

    fun setData(tabs: List<Tab>?) {
        this.tabs = tabs
        // Tells the pager to ask again for the count and pages of the new list.
        notifyDataSetChanged()
    }
}
