/*
 * Carries an optional list of NamingUser entries across a Parcel, writing it as a typed list and
 * reading it back through the NamingUser companion creator.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class ProomNaming() : Parcelable {
    var users: List<NamingUser>? = null

    constructor(parcel: Parcel) : this() {
        // The list is read in the format writeTypedList produced, so a null list comes back as
        // null rather than empty.
        users = parcel.createTypedArrayList(NamingUser)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomNaming> {
        override fun createFromParcel(parcel: Parcel): ProomNaming {
            return ProomNaming(parcel)
        }

        override fun newArray(size: Int): Array<ProomNaming?> {
            return arrayOfNulls(size)
        }
    }

}
