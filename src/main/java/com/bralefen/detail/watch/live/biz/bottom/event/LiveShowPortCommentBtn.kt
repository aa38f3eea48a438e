/*
 * Carries a single show flag as a LiveBottomEvent; two instances compare equal and hash alike
 * exactly when their flags match, regardless of identity.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LiveShowPortCommentBtn(val show: Boolean): LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveShowPortCommentBtn)
            return false
        return show == other.show
    }

    override fun hashCode(): Int {
        return show.hashCode()
    }

    override fun toString(): String {
        return "LiveShowPortCommentBtn(show=$show)"
    }
}
