package com.bralefen.gift.view

/**
 * Told when a broadcast gift animation of the room starts and ends (the room dims or hides what
 * would overlap it meanwhile). Both calls do nothing unless overridden.
 */
interface GiftBroadAnimAware {
    fun onAnimStart() {}

    fun onAnimEnd() {}
}
