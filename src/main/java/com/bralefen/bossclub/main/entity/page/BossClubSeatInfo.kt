/*
 * Parcelable seat and role pair for a room participant, with isHost matching role against
 * ROLE_HOST.
 */
package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.lidroid.xutils.BaseBean

class BossClubSeatInfo() : BaseBean(), Parcelable {
    var seat: String? = ""//本属于这个人的座位(0,1等)， 如果是主持人，则为空或者为host
    var role: String? = null //角色，一般是主持人或者Player，或者是管理员

    companion object CREATOR: Parcelable.Creator<BossClubSeatInfo>{

        const val ROLE_HOST = "host"

        override fun createFromParcel(parcel: Parcel): BossClubSeatInfo {
            return BossClubSeatInfo(parcel)
        }

        override fun newArray(size: Int): Array<BossClubSeatInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null role, which is the default, gives false.
     */
    fun isHost(): Boolean {
        return TextUtils.equals(ROLE_HOST, role)
    }

    /**
     * The order is role then seat, the reverse of BossClubProomUser; the Parcel constructor reads
     * in this same order, and both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role)
        parcel.writeString(seat)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        role = parcel.readString()
        seat = parcel.readString()
    }

}
