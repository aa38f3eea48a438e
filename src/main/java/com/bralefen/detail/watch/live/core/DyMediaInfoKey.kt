/*
 * Identity key for a media stream built from sn and relay alone. Two DyMediaInfo values that
 * differ only in pullUrl or encode compare equal and hash alike.
 */
package com.bralefen.detail.watch.live.core

class DyMediaInfoKey(
    private val sn: String,
    private val relay: DyMediaRelay
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DyMediaInfoKey) return false
        if (sn != other.sn) return false
        if (relay != other.relay) return false
        return true
    }

    override fun hashCode(): Int {
        // Relay hashing comes from the DyMediaRelay data-class hashCode over usign.
        return sn.hashCode() * 31 + relay.hashCode()
    }

    override fun toString(): String {
        return "DyMediaInfoKey(sn=$sn, relay=$relay)"
    }
}
