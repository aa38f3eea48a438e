/*
 * Carries one show flag as a LiveBottomEvent for the portrait comment emoji layout; equality and
 * hash depend only on that flag, so equal flags make equal events.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LiveShowPortCommentEmojiLayoutEvent(val show: Boolean): LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveShowPortCommentEmojiLayoutEvent)
            return false
        return show == other.show
    }

    override fun hashCode(): Int {
        return show.hashCode()
    }

    override fun toString(): String {
        return "LiveShowPortCommentEmojiLayoutEvent(show=$show)"
    }
}
