/*
 * Carries one avatar image and an anchor flag for the room-entry screen, and passes them through a
 * Parcel.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class RoomEnterAvatarBean() : BaseBean(), Parcelable {
    var image: String? = ""        //头像数据
    var is_anchor: Int? = 0        // 0：非主播，1：主播

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        // A null is_anchor is written as 0, so it comes back as 0 after a round trip; the
        // constructor below reads in this same order.
        parcel.writeInt(is_anchor ?:0)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        image = parcel.readString()
        is_anchor = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<RoomEnterAvatarBean> {
        override fun createFromParcel(parcel: Parcel): RoomEnterAvatarBean {
            return RoomEnterAvatarBean(parcel)
        }

        override fun newArray(size: Int): Array<RoomEnterAvatarBean?> {
            return arrayOfNulls(size)
        }
    }

}
