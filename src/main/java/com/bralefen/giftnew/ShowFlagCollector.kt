/*
 * Applies a non-null flag as both arguments of the gift view call; null does nothing.
 */
package com.bralefen.giftnew

internal fun showFlagCollector(fragment: GiftPanelFragment, b: Boolean?) {
    if (b != null) {
        fragment.giftView?.setShowGiftViewWithFlag(b, b)
    }
}
