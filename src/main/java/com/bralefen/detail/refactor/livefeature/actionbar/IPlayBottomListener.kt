package com.bralefen.detail.refactor.livefeature.actionbar

import android.content.Context

/**
 * Callbacks from the bottom bar; getContext and getSourceId may return null.
 */
interface IPlayBottomListener {
    fun getSourceId(): String?
    fun getContext(): Context?
    fun canShowPanel(): Boolean
    fun onFastGiftClick(fastGift: FastGift)
    fun onTaskSupportChanged(supportTask:Boolean)
    fun onPlayBottomRefresh()
    fun onPlayBottomDismiss()

    /** The bar's more button was clicked. */
    fun onMoreClick() {}

    /** The bar's more panel opened (true) or closed (false). */
    fun onMoreShowChanged(show: Boolean) {}

    /** The gift panel opened from the bar (true) or closed (false). */
    fun onGiftPanelChanged(show: Boolean) {}

    /** The share panel opened from the bar (true) or closed (false). */
    fun onShareChanged(show: Boolean) {}

    /** A fast gift came to show on the bar. */
    fun onFastGiftShown(fastGift: FastGift) {}

    /** The bar's fast-gift entry was clicked with no gift on it. */
    fun onFastGiftClick() {}

    /** Whether the bar lays out for a portrait room. */
    fun isPortrait(): Boolean = true
}
