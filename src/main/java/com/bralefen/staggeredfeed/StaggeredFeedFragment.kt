package com.bralefen.staggeredfeed

/**
 * A page that hosts staggered feed lists and hands them its feed plugins (EmotionFragment takes
 * them from the nearest parent or activity that is one).
 */
interface StaggeredFeedFragment {
    fun getFeedPlugins(): List<StaggeredFeedPlugin>
}
