/*
 * Carries a live-window feed parameter and a load-more flag as WatchesListLoadMoreParams, passing
 * the flag to the superclass too. equals and hashCode compare both fields by value, so equal pairs
 * match as keys.
 */
package com.bralefen.detail

import com.bralefen.home.channels.hot.LiveWindowFeedParam

class LiveWindowParams(
    val params: LiveWindowFeedParam,
    val more: Boolean
) : WatchesListLoadMoreParams(more) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveWindowParams) return false

        if (params != other.params) return false
        if (more != other.more) return false
        return true
    }

    override fun hashCode(): Int {
        var result = params.hashCode()
        // Mixes the flag into the params hash with the usual 31 multiplier.
        result = 31 * result + more.hashCode()
        return result
    }

    override fun toString(): String {
        return "LiveWindowParams(params=$params, more=$more)"
    }

}
