/*
 * Describes one feed category: its display title, request tag, banner tag, type and layout
 * options. It is Parcelable, writing five strings in a fixed order that the Parcel constructor
 * reads back in the same order. isLatest is true only when requestTag is "latest".
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.kotlin.KParcelable

data class FeedCategory(
    val title: String,
    val requestTag: String,
    val name_source: String = "",
    val bannerTag: String = "",
    val type: String,
    val useStaggered: Boolean = false,
    val ignoreLocations: List<String> = emptyList(),
) : KParcelable {

    // useStaggered and ignoreLocations are not parceled and fall back to their defaults
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    val isLatest: Boolean
        get() = requestTag == "latest"

    /**
     * These five writes must stay in the same order as the five reads in the Parcel constructor.
     * Reordering either side swaps field values silently.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(requestTag)
        dest.writeString(name_source)
        dest.writeString(bannerTag)
        dest.writeString(type)
    }

    companion object {
        const val TYPE_FEED = ""
        /**
         * Named values for the type field, so callers can compare against these constants instead
         * of repeating the strings.
         */
        const val TYPE_EMOTION = "emotion"
        const val TYPE_AUDIO = "mod"
        const val TYPE_EXPANSION_WALL = "expansion_wall"

        @JvmField
        val CREATOR: Parcelable.Creator<FeedCategory> = object : Parcelable.Creator<FeedCategory> {
            override fun createFromParcel(source: Parcel): FeedCategory = FeedCategory(source)

            override fun newArray(size: Int): Array<FeedCategory?> = arrayOfNulls(size)
        }
    }
}
