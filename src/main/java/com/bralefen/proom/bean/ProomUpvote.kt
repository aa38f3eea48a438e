/*
 * Parcels a single Int, addLike, as the only value in the parcel. The protected Parcel constructor
 * is the only constructor, and the companion creator calls it.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
open class ProomUpvote protected constructor(source: Parcel) : Parcelable {
    var addLike: Int = 0

    init {
        // Reading in init means the Int is consumed as soon as an instance is built from the
        // parcel.
        addLike = source.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(addLike)
    }

    companion object CREATOR : Parcelable.Creator<ProomUpvote> {
        override fun createFromParcel(parcel: Parcel): ProomUpvote {
            return ProomUpvote(parcel)
        }

        override fun newArray(size: Int): Array<ProomUpvote?> {
            return arrayOfNulls(size)
        }
    }
}
