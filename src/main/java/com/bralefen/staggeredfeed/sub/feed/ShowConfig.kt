package com.bralefen.staggeredfeed.sub.feed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How the cells of a feed grid show their texts: whether the name, the heat and the location are
 * shown, and the size (sp) of the name. Handed to a feed list fragment in its arguments
 * ("key_feed_grid_show_config").
 */
@Parcelize
data class ShowConfig(
    val showName: Boolean = true,
    val showHeat: Boolean = true,
    val showLocation: Boolean = true,
    val nameTextSize: Float = 13f,
) : Parcelable {
    companion object {
        /** The usual cell: name, heat and location. */
        @JvmField
        val DEFAULE_SHOWCONFIG = ShowConfig()

        /** The city channel: the location is the channel itself, so it is left out. */
        @JvmField
        val CITY_SHOWCONFIG = ShowConfig(showLocation = false)
    }
}
