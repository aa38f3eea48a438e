/*
 * Holds a path, a name and two ints, w and h, which default to 900 and 132 when unset, and passes
 * them across Parcel boundaries.
 */
package com.bralefen.detail.gift.model.repeat

import android.os.Parcel
import android.os.Parcelable

class Webm() : Parcelable {
    var w: Int = 900
    var h: Int = 132
    var path: String? = null
    var name: String? = null

    /**
     * Reads path, name, w and h in exactly the order writeToParcel writes them. The written w and
     * h replace the 900 and 132 defaults, and a null path or name comes back null.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        name = parcel.readString()
        w = parcel.readInt()
        h = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeInt(w)
        parcel.writeInt(h)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Webm> {
        override fun createFromParcel(parcel: Parcel): Webm {
            return Webm(parcel)
        }

        override fun newArray(size: Int): Array<Webm?> {
            return arrayOfNulls(size)
        }
    }

}
