/*
 * Carries a single guest flag and parcels it as one byte, writing 1 for true and 0 for false.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PartyRoomIsGuestResultBean : BaseBean {
    var is_guest: Boolean = false

    constructor()

    constructor(parcel: Parcel) : this() {
        // Any nonzero byte counts as true, so only an exact 0 reads back as false.
        is_guest = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (is_guest) 1 else 0)
    }

    /**
     * Zero declares that the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartyRoomIsGuestResultBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomIsGuestResultBean {
            return PartyRoomIsGuestResultBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomIsGuestResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
