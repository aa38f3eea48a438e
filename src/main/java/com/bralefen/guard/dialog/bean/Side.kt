/*
 * Describes one side entry by its icon, name and scheme strings, and passes those three through an
 * Android Parcel in the order shared by writeToParcel and the Parcel constructor.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class Side() : Parcelable {
    var icon: String? = null

    var sideName: String? = null

    var scheme: String? = null

    /**
     * androidVersion is not parceled, so a Side rebuilt from a Parcel has it null.
     */
    var androidVersion: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(sideName)
        parcel.writeString(scheme)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        icon = parcel.readString()
        sideName = parcel.readString()
        scheme = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<Side> {
        override fun createFromParcel(parcel: Parcel): Side {
            return Side(parcel)
        }

        override fun newArray(size: Int): Array<Side?> {
            return arrayOfNulls(size)
        }
    }
}
