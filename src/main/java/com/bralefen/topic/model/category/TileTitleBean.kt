/*
 * Parcelable model for a tile title, holding only text and color. Both strings are written and
 * read in the same order, and CREATOR builds instances from a Parcel.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileTitleBean: Parcelable {
    var text: String? = null
    var color: String? = null

    constructor(parcel: Parcel) {
        text = parcel.readString()
        color = parcel.readString()
    }

    /**
     * There is no primary constructor, so this empty constructor has to be declared for building a
     * bean and setting its fields afterward.
     */
    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TileTitleBean> {
        override fun createFromParcel(parcel: Parcel): TileTitleBean {
            return TileTitleBean(parcel)
        }

        override fun newArray(size: Int): Array<TileTitleBean?> {
            return arrayOfNulls(size)
        }
    }
}
