/*
 * Holds one request's offset, location-permission flag and rank name; whether the offset is empty
 * is computed once, at construction.
 */
package com.bralefen.nearby.explore

data class NearbyLikeExploreParam(val offset: String?, private val hasPermission: Boolean, val  rankName: String?) {

    private val offsetEmpty = offset.isNullOrEmpty()

    fun hasPermission(): Boolean {
        return hasPermission
    }

    fun isOffsetEmpty(): Boolean {
        return offsetEmpty
    }
}
