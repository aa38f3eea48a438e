/*
 * Parcels an optional list of Sort entries, each a uid paired with a position, as a typed list
 * read back through Sort's companion creator.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class ProomSort() : Parcelable {
    var list: List<Sort>? = null

    constructor(parcel: Parcel) : this() {
        // A list written as null by writeTypedList reads back as null here, not as an empty list.
        list = parcel.createTypedArrayList(Sort)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomSort> {
        override fun createFromParcel(parcel: Parcel): ProomSort {
            return ProomSort(parcel)
        }

        override fun newArray(size: Int): Array<ProomSort?> {
            return arrayOfNulls(size)
        }
    }
}
