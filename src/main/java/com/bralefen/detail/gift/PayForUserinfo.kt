/*
 * Carries a user's avatar, nickname, uid, VerifiedBean, level and display uid across Android
 * component boundaries as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * fields in the same order and with the same types.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.VerifiedBean

class PayForUserinfo : Parcelable{
    var avatar: String? = null
    var nickname: String? = null
    var uid: String? = null
    var verifiedinfo: VerifiedBean? = null
    var level = 0
    var display_uid: String? = null

    constructor(){}
    /**
     * Reads three strings, then the VerifiedBean, the int level and display_uid, mirroring
     * writeToParcel. Reordering either side shifts every later field.
     */
    constructor(source: Parcel) : this() {
        avatar = source.readString()
        nickname = source.readString()
        uid = source.readString()
        // Passing VerifiedBean's class loader lets the nested parcelable be unmarshalled.
        verifiedinfo = source.readParcelable(VerifiedBean::class.java.classLoader)
        level = source.readInt()
        display_uid = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeString(uid)
        parcel.writeParcelable(verifiedinfo, flags)
        parcel.writeInt(level)
        parcel.writeString(display_uid)

    }
    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<PayForUserinfo> {
        override fun createFromParcel(parcel: Parcel): PayForUserinfo {
            return PayForUserinfo(parcel)
        }

        override fun newArray(size: Int): Array<PayForUserinfo?> {
            return arrayOfNulls(size)
        }
    }
}
