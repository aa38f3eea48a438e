// Written for the build: the first commit lacks it. The base of the explore lists' pages, known by
// the members its pages override or call: a tab refresh (onTabRefresh), the page being selected in
// its pager (onFragSelected) and the source its exposure reports name (getReportSource).
package com.bralefen.main.exploretag

import com.bralefen.base.BaseFragment

open class BaseExploreFragment : BaseFragment() {

    /** The page's tab was tapped again; isPhysical when by the user. */
    open fun onTabRefresh(isPhysical: Boolean) {
    }

    open fun onFragSelected() {
    }

    /** Where the page's exposure reports say they come from: its title. */
    open fun getReportSource(): String = title
}
