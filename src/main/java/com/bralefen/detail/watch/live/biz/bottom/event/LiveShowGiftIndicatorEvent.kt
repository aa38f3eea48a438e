/*
 * Wraps one show flag in a LiveBottomEvent subtype; equality, hashing and the text form depend
 * only on that flag, so equal flags mean equal events.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LiveShowGiftIndicatorEvent(val show: Boolean): LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveShowGiftIndicatorEvent)
            return false
        return show == other.show
    }

    override fun hashCode(): Int {
        return show.hashCode()
    }

    override fun toString(): String {
        return "LiveShowGiftIndicatorEvent(show=$show)"
    }

}
