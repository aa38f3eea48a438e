/*
 * Holds one immutable floating-entry payload and decides whether it should be shown. It is shown
 * only while it has a positive end time that has not passed, a non-empty image URL and action 1.
 * Value equality over all seven fields lets FloatingDataManager's distinctUntilChanged drop
 * repeated identical payloads.
 */
package com.bralefen.home.manager

import com.bralefen.network.HttpUtilsLite

class FloatingDataEntity(val action: Int, private val width: Int, private val height: Int, private val imageUrl: String?, private val scheme: String?, private val endTime: Long, val from: String?) {

    fun getWidth(): Int {
        return width
    }

    fun getHeight(): Int {
        return height
    }

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun getScheme(): String? {
        return scheme
    }

    /**
     * endTime is treated as seconds and multiplied by 1000 before the comparison with current
     * milliseconds. For example, endTime 1700 expires once the clock passes 1,700,000 ms. An empty
     * or null URL, or any action other than 1, makes the entry unavailable whatever the time is.
     */
    private fun isNotExpired() = endTime > 0L && imageUrl?.isNotEmpty() == true && action == 1 && HttpUtilsLite.getCurrentTimeMillis() < endTime * 1000

    fun isAvailable() = isNotExpired()

    /**
     * Every constructor field takes part, including the private ones. Two entities that differ
     * only in from therefore count as distinct emissions.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloatingDataEntity) return false

        if (action != other.action) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (imageUrl != other.imageUrl) return false
        if (scheme != other.scheme) return false
        if (endTime != other.endTime) return false
        if (from != other.from) return false

        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (scheme?.hashCode() ?: 0)
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (from?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FloatingDataEntity(action=$action, width=$width, height=$height, imageUrl=$imageUrl, scheme=$scheme, endTime=$endTime, from=$from)"
    }
}
