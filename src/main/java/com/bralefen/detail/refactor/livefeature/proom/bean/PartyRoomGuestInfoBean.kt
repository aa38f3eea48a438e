/*
 * Holds one party-room guest's profile and order figures and carries them through an Android
 * Parcel. writeToParcel writes the base data and then eight fields. The Parcel constructor reads
 * those eight fields back in the same order, and CREATOR hands Android's rebuild requests to that
 * constructor.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PartyRoomGuestInfoBean: BaseBean {
    var nickname: String? = null
    var avatar: String? = null
    var uid: String? = null
    var price: Int = 0
    var duration: Int = 0
    var order_success: Int = 0
    var order_rate: String? = null
    var guest_status: Int = 0

    constructor()

    /**
     * Reads must follow writeToParcel's order exactly, because strings and ints are interleaved
     * and swapping any two would put values in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        nickname = parcel.readString()
        avatar = parcel.readString()
        uid = parcel.readString()
        price = parcel.readInt()
        duration = parcel.readInt()
        order_success = parcel.readInt()
        order_rate = parcel.readString()
        guest_status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(uid)
        parcel.writeInt(price)
        parcel.writeInt(duration)
        parcel.writeInt(order_success)
        parcel.writeString(order_rate)
        parcel.writeInt(guest_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static field it uses to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<PartyRoomGuestInfoBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomGuestInfoBean {
            return PartyRoomGuestInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomGuestInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
