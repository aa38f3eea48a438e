/*
 * Carries a weekly star rank and its rankUrl and makes them Parcelable: writeToParcel writes the
 * int then the string, the Parcel constructor reads them back in that same order, and CREATOR
 * rebuilds instances.
 */
package com.bralefen.pk.competition

import android.os.Parcel
import android.os.Parcelable

data class BattleWeeklyStar(val rank: Int, val rankUrl: String) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(rank)
        writeString(rankUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleWeeklyStar> = object : Parcelable.Creator<BattleWeeklyStar> {
            override fun createFromParcel(source: Parcel): BattleWeeklyStar = BattleWeeklyStar(source)
            override fun newArray(size: Int): Array<BattleWeeklyStar?> = arrayOfNulls(size)
        }
    }
}
