/*
 * Nearby live entry that adds an optional distance and location to the common feed fields, passing
 * cornerText up as the base tag. Equality and hash first defer to the base over image, tag, author
 * and id, then compare distance and location, so equal feeds hash equally.
 */
package com.bralefen.nearby.live

class NearbyLiveFeed(val distance: Double?,
                     val location: String?,
                     image: String,
                     cornerText: String,
                     authorName: String,
                     liveId: String)
    : CommonNearbyLiveFeed(image, cornerText, authorName, liveId) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as NearbyLiveFeed

        if (distance != other.distance) return false
        if (location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (distance?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        return result
    }
}
