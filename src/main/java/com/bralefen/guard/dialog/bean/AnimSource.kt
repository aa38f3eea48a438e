/*
 * Holds an animation asset's url, md5, height and width, and writes them to a Parcel in a fixed
 * order. The Parcel constructor reads them back field by field, and CREATOR passes each incoming
 * Parcel to that constructor.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class AnimSource() : Parcelable {
    var height: Int = 0
    var width: Int = 0
    var md5: String? = null
    var url: String? = null

    /**
     * The read order in the Parcel constructor must match this: url, md5, height, then width.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(md5)
        parcel.writeInt(height)
        parcel.writeInt(width)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Height and width are both plain ints, so swapping the two readInt calls would not fail but
     * would silently exchange the values.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        md5 = parcel.readString()
        height = parcel.readInt()
        width = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<AnimSource> {
        override fun createFromParcel(parcel: Parcel): AnimSource {
            return AnimSource(parcel)
        }

        override fun newArray(size: Int): Array<AnimSource?> {
            return arrayOfNulls(size)
        }
    }
}
