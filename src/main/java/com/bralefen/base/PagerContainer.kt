package com.bralefen.base

import androidx.fragment.app.Fragment

/** A pager of fragments that can tell whether a fragment is its current page. */
interface PagerContainer {
    fun isCurrentPage(fragment: Fragment): Boolean
}
