// Written for the build: the first commit lacks it. The base of the explore lists' pages, known by
// the members its pages override or call: a tab refresh (onTabRefresh), the page being selected in
// its pager (onFragSelected, onFragSelected2), its list's reload and row count and the source its exposure reports name (getReportSource).
package com.bralefen.main.exploretag

import com.bralefen.base.BaseFragment

open class BaseExploreFragment : BaseFragment() {

    /** The page's tab was tapped again; isPhysical when by the user. */
    open fun onTabRefresh(isPhysical: Boolean) {
    }

    open fun onFragSelected() {
    }

    /** The page was selected in its pager (the pages that name it so). */
    open fun onFragSelected2() {
    }

    /** Whether the page shows: resumed and not hidden. */
    fun isFragVisible(): Boolean = isResumed && !isHidden

    /** The page sits in a pager (the pages that care). */
    open fun setInPager(isInPager: Boolean) {
    }

    /** Reloads the page's list. */
    open fun refresh() {
    }

    /** Reloads the page's list; isRefreshing when the pull indicator shows. */
    open fun setRefreshing(isRefreshing: Boolean) {
    }

    /** The number of rows the page lists. */
    open fun getItemCount(): Int = 0

    /** Where the page's exposure reports say they come from: its title. */
    open fun getReportSource(): String = title
}
