/*
 * Carries two independent flags, clear and freeOrAudio, as a LiveBottomEvent; two events are equal
 * only when both flags match, and the hash mixes both fields.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LiveShowProomEvent(val clear: Boolean,val freeOrAudio: Boolean): LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveShowProomEvent)
            return false
        if (clear != other.clear)
            return false
        if (freeOrAudio != other.freeOrAudio)
            return false
        return true
    }

    override fun hashCode(): Int {
        // Multiplying by 31 before adding the second flag keeps the order of the fields in the
        // hash, so (true, false) and (false, true) usually hash differently.
        var result = clear.hashCode()
        result = 31 * result + freeOrAudio.hashCode()
        return result
    }

    override fun toString(): String {
        return "LiveShowProomEvent(isClear=$clear, freeOrAudio=$freeOrAudio)"
    }

}
