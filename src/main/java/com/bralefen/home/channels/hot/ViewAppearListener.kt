package com.bralefen.home.channels.hot

/**
 * Told when the list item at a position comes into view and when it leaves it (for exposure
 * reports and auto-play).
 */
interface ViewAppearListener {
    fun onViewAppear(position: Int)

    fun onViewDisappear(position: Int)
}
