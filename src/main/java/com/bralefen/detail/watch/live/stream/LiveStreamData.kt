/*
 * Immutable description of one live stream (type, stream string, optional relay, pull URL and
 * encoding), with equality, hashing and text rendering defined field by field so instances can be
 * compared and deduplicated.
 */
package com.bralefen.detail.watch.live.stream

import com.bralefen.bean.Relay

class LiveStreamData(
    val type: Int,
    val stream: String,
    val relay: Relay?,
    val pullUrl: String?,
    val encode: String?
) {
    companion object;

    /**
     * Equal only when all five fields match; relay uses its own equals, and a null field matches
     * only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveStreamData) return false

        if (type != other.type) return false
        if (stream != other.stream) return false
        if (relay != other.relay) return false
        if (pullUrl != other.pullUrl) return false
        if (encode != other.encode) return false

        return true
    }

    /**
     * Folds the fields in declaration order with multiplier 31, nulls adding 0, so equal instances
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + stream.hashCode()
        result = 31 * result + (relay?.hashCode() ?: 0)
        result = 31 * result + (pullUrl?.hashCode() ?: 0)
        result = 31 * result + (encode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LiveStreamData(type=$type, stream=$stream, relay=$relay, pullUrl=$pullUrl, encode=$encode)"
    }


}
