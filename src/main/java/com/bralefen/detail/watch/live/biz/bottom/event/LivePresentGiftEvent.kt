/*
 * Event holding an optional author uid, written by hand to act like a data class: equals, hashCode
 * and toString all use only authorUid, and a null uid hashes to 0.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LivePresentGiftEvent protected constructor(): LiveBottomEvent() {
    var authorUid: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LivePresentGiftEvent) return false
        return authorUid == other.authorUid
    }

    override fun hashCode(): Int = authorUid?.hashCode() ?: 0

    override fun toString(): String = "LivePresentGiftEvent(authorUid=$authorUid)"
}
