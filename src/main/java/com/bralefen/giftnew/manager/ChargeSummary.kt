/*
 * Holds a charge total as a count plus a price string and moves them across a Parcel, writing
 * total_amount before total_price_rmb; the parcel constructor reads in that same order because
 * Parcel fields are positional.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

class ChargeSummary() : Parcelable {
    /**
     * Instances built with the empty constructor start at "0"; a parcel read replaces it, with
     * null if null was written.
     */
    var total_price_rmb: String? = "0"
    var total_amount: Long = 0L

    constructor(parcel: Parcel) : this() {
        total_amount = parcel.readLong()
        total_price_rmb = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(total_amount)
        parcel.writeString(total_price_rmb)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChargeSummary> {
        override fun createFromParcel(parcel: Parcel): ChargeSummary {
            return ChargeSummary(parcel)
        }

        override fun newArray(size: Int): Array<ChargeSummary?> {
            return arrayOfNulls(size)
        }
    }
}
