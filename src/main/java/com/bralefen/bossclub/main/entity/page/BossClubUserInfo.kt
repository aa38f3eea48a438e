package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 老板团成员的用户信息: uid, nickname, avatar and the noble state (mystery online).
 */
class BossClubUserInfo() : BaseBean(), Parcelable {
    var uid: String? = ""
    var nickname: String? = ""
    var avatar: String? = ""
    var noble: BossClubNobleInfo? = null

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        nickname = parcel.readString()
        avatar = parcel.readString()
        noble = parcel.readParcelable(BossClubNobleInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeParcelable(noble, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubUserInfo> {
        override fun createFromParcel(parcel: Parcel): BossClubUserInfo {
            return BossClubUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<BossClubUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
