/*
 * Parcels one sort entry that pairs an Int uid with an Int position; ProomSort uses it as the
 * element type of its list.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class Sort() : Parcelable {
    var uid: Int = 0
    var pos: Int = 0

    constructor(parcel: Parcel) : this() {
        // uid is read before pos to match writeToParcel; changing the order on one side alone
        // would silently swap the two values.
        uid = parcel.readInt()
        pos = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uid)
        parcel.writeInt(pos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sort> {
        override fun createFromParcel(parcel: Parcel): Sort {
            return Sort(parcel)
        }

        override fun newArray(size: Int): Array<Sort?> {
            return arrayOfNulls(size)
        }
    }
}
