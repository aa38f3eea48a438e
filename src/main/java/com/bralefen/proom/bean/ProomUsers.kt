/*
 * Parcels an optional list of ProomUser members as a typed list, reading each element back through
 * ProomUser.CREATOR and so through ProomUser's Parcel constructor.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import kotlin.jvm.JvmField

@StabilityInferred(parameters = 0)
open class ProomUsers protected constructor(source: Parcel) : Parcelable {
    var users: List<ProomUser>? = null

    init {
        // This runs in init, so the list must be the first value in the parcel; a list written as
        // null comes back null, not empty.
        users = source.createTypedArrayList(ProomUser.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(users)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomUsers> = object : Parcelable.Creator<ProomUsers> {
            override fun createFromParcel(source: Parcel): ProomUsers {
                return ProomUsers(source)
            }

            override fun newArray(size: Int): Array<ProomUsers?> {
                return arrayOfNulls(size)
            }
        }

    }
}
