/*
 * Holds one user shown on the room-entry screen and parcels its fields so lists of it can be
 * nested in RoomEnterGuidanceBean.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class RoomEnterUserBean() : BaseBean(), Parcelable {
    var avatar: String? = ""    // 头像
    var nickname: String? = ""    //昵称
    var uid: String? = ""//用户id
    var tag: String? = ""//用户标记
    var is_host: Int? = 0//是否是主播 1：主播，0：其他

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        // tag is written before uid, matching the read order in the constructor; changing one side
        // alone would swap the two values.
        parcel.writeString(tag)
        parcel.writeString(uid)
        // A null is_host is written and read back as 0.
        parcel.writeInt(is_host ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        avatar = parcel.readString()
        nickname = parcel.readString()
        tag = parcel.readString()
        uid = parcel.readString()
        is_host = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<RoomEnterUserBean> {
        override fun createFromParcel(parcel: Parcel): RoomEnterUserBean {
            return RoomEnterUserBean(parcel)
        }

        override fun newArray(size: Int): Array<RoomEnterUserBean?> {
            return arrayOfNulls(size)
        }
    }

}
