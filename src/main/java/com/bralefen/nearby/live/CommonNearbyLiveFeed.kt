/*
 * Sealed base for live feed entries, holding an image, an optional tag, an author name and a live
 * id. Equality needs the same runtime class and equal fields, so instances of different subclasses
 * never compare equal.
 */
package com.bralefen.nearby.live

sealed class CommonNearbyLiveFeed(
        val image: String,
        val tag: String?,
        val authorName: String,
        val liveId: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommonNearbyLiveFeed

        if (image != other.image) return false
        if (tag != other.tag) return false
        if (authorName != other.authorName) return false
        if (liveId != other.liveId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + authorName.hashCode()
        result = 31 * result + liveId.hashCode()
        return result
    }
}
