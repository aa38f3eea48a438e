/*
 * Holds a star count and parcels it as a single int after the base data, with CREATOR rebuilding
 * instances through the Parcel constructor.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PraiseBean: BaseBean {
    var current_star = 0

    constructor()

    constructor(parcel: Parcel) : this() {
        current_star = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(current_star)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PraiseBean> {
        override fun createFromParcel(parcel: Parcel): PraiseBean {
            return PraiseBean(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for Android to fill.
         */
        override fun newArray(size: Int): Array<PraiseBean?> {
            return arrayOfNulls(size)
        }
    }
}
