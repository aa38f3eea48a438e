package com.bralefen.profile.me

/** What the page hosting a profile tab asks of the tab: its content again, its top, whether it scrolls. */
interface MeFragmentListener {
    fun refreshContent()

    fun scrollToTop()

    fun setCanScroll(isCanScroll: Boolean)
}
