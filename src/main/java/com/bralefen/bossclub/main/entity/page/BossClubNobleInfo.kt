/*
 * Parcelable holder for one nullable flag; writeValue stores it so that null survives the trip,
 * and the Parcel constructor that CREATOR calls reads it back.
 */
package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 老板团莅临信息
 */
class BossClubNobleInfo() : BaseBean(), Parcelable {
    var mystery_online: Boolean? = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(mystery_online)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubNobleInfo> {
        override fun createFromParcel(parcel: Parcel): BossClubNobleInfo {
            return BossClubNobleInfo(parcel)
        }

        override fun newArray(size: Int): Array<BossClubNobleInfo?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // The as? Boolean cast yields null for a null or non-Boolean value, so the field can end
        // up null despite its false default.
        mystery_online = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

}
