package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Value of the "p_income" sync key. The sync pull only tells that the room's income changed;
 * no caller reads a field of it.
 */
class ProomIncome() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomIncome> {
        override fun createFromParcel(parcel: Parcel): ProomIncome {
            return ProomIncome(parcel)
        }

        override fun newArray(size: Int): Array<ProomIncome?> {
            return arrayOfNulls(size)
        }
    }
}
