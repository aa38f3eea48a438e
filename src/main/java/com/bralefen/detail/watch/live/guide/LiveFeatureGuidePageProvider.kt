package com.bralefen.detail.watch.live.guide

import kotlinx.coroutines.flow.StateFlow

/**
 * The watch list (a parent fragment or the activity) that the live rooms page through, as the
 * feature guide reads it.
 */
interface LiveFeatureGuidePageProvider {
    /** Position of the page that is selected now. */
    val pageCountFlow: StateFlow<Int>

    /** Scroll state of the pager; 0 while idle. */
    val currentPageFlow: StateFlow<Int>

    /** How many different live rooms were selected so far. */
    val pageChangesFlow: StateFlow<Int>
}
