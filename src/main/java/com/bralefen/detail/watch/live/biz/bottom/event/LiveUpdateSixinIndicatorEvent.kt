/*
 * Carries one show flag as a LiveBottomEvent; two instances are equal and hash alike exactly when
 * their flags match, whatever their identity.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LiveUpdateSixinIndicatorEvent(val show: Boolean): LiveBottomEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveUpdateSixinIndicatorEvent)
            return false
        return show == other.show
    }

    override fun hashCode(): Int {
        return show.hashCode()
    }

    override fun toString(): String {
        return "LiveUpdateSixinIndicatorEvent(show=$show)"
    }

}
